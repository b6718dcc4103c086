package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/*
 * A small stand-in for FFmpegAndroid (com.github.hiteshsondhi88.libffmpeg), whose own ffmpeg is
 * an Android binary that cannot run here. This one hands each argument list unchanged to the
 * ffmpeg executable found on PATH (Debian's package ffmpeg), one process per command on a
 * background thread, and reports through the same handlers on the main thread.
 */
public class FFmpeg {

    private static final String EXECUTABLE = "ffmpeg";

    private static FFmpeg instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Run> runs = new ArrayList<>();

    private FFmpeg() {
    }

    public static synchronized FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    /**
     * Nothing to copy out here: succeeds when an ffmpeg executable is on PATH.
     */
    public void loadBinary(final LoadBinaryResponseHandler handler) throws FFmpegNotSupportedException {
        final boolean found = findExecutable() != null;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (found) {
                    handler.onSuccess();
                } else {
                    handler.onFailure();
                }
            }
        });
    }

    /**
     * Runs "ffmpeg cmd..." with its output (stderr merged into stdout) streamed line by line to
     * onProgress; onSuccess for exit code 0, else onFailure.
     */
    public void execute(final String[] cmd, final FFmpegExecuteResponseHandler handler) {
        final Run run = new Run();
        synchronized (runs) {
            runs.add(run);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!run.killed) {
                    handler.onStart();
                }
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                final StringBuilder output = new StringBuilder();
                int exitCode = runCommand(run, cmd, output, handler);
                synchronized (runs) {
                    runs.remove(run);
                }
                if (run.killed) {
                    return;
                }
                final boolean success = exitCode == 0;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            handler.onSuccess(output.toString());
                        } else {
                            handler.onFailure(output.toString());
                        }
                        handler.onFinish();
                    }
                });
            }
        }, "ffmpeg").start();
    }

    private int runCommand(final Run run, String[] cmd, StringBuilder output, final FFmpegExecuteResponseHandler handler) {
        File executable = findExecutable();
        if (executable == null) {
            output.append("No ffmpeg executable on PATH");
            return -1;
        }
        List<String> command = new ArrayList<>();
        command.add(executable.getPath());
        for (String arg : cmd) {
            command.add(arg);
        }
        try {
            Process process;
            synchronized (run) {
                if (run.killed) {
                    return -1;
                }
                process = new ProcessBuilder(command).redirectErrorStream(true).start();
                run.process = process;
            }
            // ffmpeg reads key presses from stdin; an empty one keeps it from waiting on them.
            process.getOutputStream().close();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                output.append(line).append('\n');
                final String progress = line;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!run.killed) {
                            handler.onProgress(progress);
                        }
                    }
                });
            }
            return process.waitFor();
        } catch (IOException e) {
            output.append(e.getMessage());
            return -1;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            output.append("Interrupted");
            return -1;
        }
    }

    public boolean isFFmpegCommandRunning() {
        synchronized (runs) {
            return !runs.isEmpty();
        }
    }

    /**
     * Ends every running command; their handlers get no further calls.
     */
    public void killRunningProcesses() {
        synchronized (runs) {
            for (Run run : runs) {
                synchronized (run) {
                    run.killed = true;
                    if (run.process != null) {
                        run.process.destroy();
                    }
                }
            }
            runs.clear();
        }
    }

    private static File findExecutable() {
        String path = System.getenv("PATH");
        if (path == null) {
            return null;
        }
        for (String dir : path.split(File.pathSeparator)) {
            File file = new File(dir, EXECUTABLE);
            if (file.isFile() && file.canExecute()) {
                return file;
            }
        }
        return null;
    }

    /**
     * One command: its process once started, and whether it was killed.
     */
    private static class Run {
        volatile boolean killed;
        Process process;
    }
}
