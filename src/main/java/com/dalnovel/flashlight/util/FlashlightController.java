/*
 * Uses the camera flash as a torch through the legacy android.hardware.Camera API, on either the
 * back or the front camera as useBackCamera selects. start() opens the camera on a worker thread
 * and prepares two parameter sets, one with the flash off and one with torch mode; later toggles
 * apply one set or the other on their own short-lived threads. stop() runs on a thread that waits
 * for setup, turns the torch off, waits for that toggle and releases the camera. The threads
 * coordinate only through shared boolean flags (starting, started, ending, the busy flags) and
 * Thread.join, and each toggle is rejected unless start() has finished. toggleNotification layers
 * a second torch owner on top of this, and can open or close the camera by itself.
 */
package com.dalnovel.flashlight.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.util.Log;

import java.util.List;

public class FlashlightController {

    /**
     * Log tag taken from the runtime class name.
     */
    private String tag = getClass().getSimpleName();

    private Context context;
    boolean backEnabled = false;
    boolean backState = false;

    boolean notificationMode = false;
    /**
     * Cleared when Camera.open throws.
     */
    boolean backAvailable = true;

    boolean cameraReady = true;

    /**
     * Picks which API a toggle tries first; the other one is the fallback.
     */
    boolean useOldApi = true;
    /**
     * Chooses the camera that start, stop, turnOnTorch and turnOffTorch act on.
     */
    boolean useBackCamera = true;

    /**
     * Lifecycle flags: starting covers the setup thread, started means setup finished, ending
     * covers the release inside stop, and stopped is set once stop completes.
     */
    boolean starting = false;
    boolean started = false;
    boolean ending = false;
    boolean stopped = false;
    boolean torchAllowed = false;

    Camera backCamera = null;
    SurfaceTexture backTexture = null;
    /**
     * Parameters with the flash off; the camera is started with these.
     */
    Camera.Parameters backParams = null;
    /**
     * Parameters with torch (or on) mode; switching the torch swaps between this set and
     * backParams.
     */
    Camera.Parameters backTorchParams = null;

    /**
     * Most recent back toggle thread; stop joins it to wait for the off request.
     */
    Thread backThread = null;

    boolean sessionOpen = false;

    Camera frontCamera = null;
    SurfaceTexture frontTexture = null;
    Camera.Parameters frontParams = null;
    Camera.Parameters frontTorchParams = null;
    Thread frontThread = null;

    private boolean cameraEnded = false;

    Camera2Helper camera2 = null;

    Thread startThread = null;
    Thread stopThread = null;

    /**
     * Set while a toggle thread runs, so overlapping requests are dropped rather than queued.
     */
    boolean backBusy = false;
    boolean frontBusy = false;
    boolean camera2Active = false;

    /**
     * Notification state: notifStarted means the notification opened the camera itself,
     * notificationOn is the requested state, and notificationBack means the notification currently
     * holds the back torch on.
     */
    boolean notifStarted = false;
    boolean notificationOn = false;
    boolean notificationBack = false;

    /**
     * Checked at the end of the start thread, so a torch request can be queued before setup
     * finishes.
     */
    boolean turnOnWhenReady = false;

    String cameraPermission = Manifest.permission.CAMERA;

    int currentCameraId = 0;

    public FlashlightController(Context pContext) {
        context = pContext;
        camera2 = new Camera2Helper(context);
    }

    /**
     * Ignored while ending, starting or started. starting is set before the camera thread starts,
     * so a second quick call opens no second camera. started becomes true only after the thread
     * finishes setup, so torch requests made before then are rejected. turnOnWhenReady covers this
     * case by turning the torch on at the end of the thread.
     */
    public void start() {
        try {
            Log.i(tag, "start() called");
            // Only logs; nothing is opened while a stop is still releasing the camera.
            if (ending) {
                Log.w(tag, "Start() called when was ending -> Releasing");
            } else if (started || starting) {
                Log.w(tag, "Start() called when was started or starting");
            } else {
                starting = true;
                startThread = new Thread(new Runnable() {

                    @Override
                    public void run() {
                        // Cleared at the start of setup; stop sets it again when it completes.
                        stopped = false;
                        if (useBackCamera) {
                            // Returns null when no back-facing camera exists or opening fails, and
                            // hasBackCamera() then reports false.
                            backCamera = openBackCamera();
                            if (hasBackCamera()) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                    // Gives the preview an off-screen target, so startPreview has
                                    // a surface to render into without showing anything.
                                    backTexture = new SurfaceTexture(0);
                                    try {
                                        backCamera.setPreviewTexture(backTexture);
                                    } catch (Exception pException) {
                                        Log.e(tag, "Cant set Preview texture b");
                                    }
                                }

                                try {

                                    // Each getParameters call returns its own object, so the off
                                    // set and the torch set can carry different flash modes.
                                    backParams = backCamera.getParameters();
                                    backParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);

                                    backTorchParams = backCamera.getParameters();
                                    List<String> flashModes = backTorchParams.getSupportedFlashModes();

                                    // Torch mode is preferred and plain on is the fallback. If
                                    // neither is listed, the torch set keeps the mode
                                    // getParameters returned.
                                    if (supportsFlashMode(Camera.Parameters.FLASH_MODE_TORCH, flashModes)) {
                                        backTorchParams.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                                    } else if (supportsFlashMode(Camera.Parameters.FLASH_MODE_ON, flashModes)) {
                                        backTorchParams.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                                    }

                                    // The camera starts with the flash off; turning it on later is
                                    // a swap to the torch set.
                                    backCamera.setParameters(backParams);
                                    backCamera.startPreview();
                                } catch (Exception pException) {
                                    Log.e(tag, "Start(): Camera Back with errors");
                                    // Releases the camera on any setup error, so hasBackCamera()
                                    // is false for later toggles.
                                    releaseBack();
                                }
                            } else {
                                Log.w(tag, "Camera B not detected");
                            }
                        }
                        // A separate check, so the front camera is set up only when the back
                        // camera is not in use.
                        if (!useBackCamera) {
                            frontCamera = openFrontCamera();
                            if (hasFrontCamera()) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                    frontTexture = new SurfaceTexture(0);
                                    try {
                                        frontCamera.setPreviewTexture(frontTexture);
                                    } catch (Exception pException) {
                                        Log.e(tag, "Cant set preview texture f");
                                    }
                                }

                                try {
                                    frontParams = frontCamera.getParameters();
                                    frontParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);

                                    frontTorchParams = frontCamera.getParameters();
                                    List<String> flashModes = frontTorchParams.getSupportedFlashModes();

                                    if (supportsFlashMode(Camera.Parameters.FLASH_MODE_TORCH, flashModes)) {
                                        frontTorchParams.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                                    } else if (supportsFlashMode(Camera.Parameters.FLASH_MODE_ON, flashModes)) {
                                        frontTorchParams.setFlashMode(Camera.Parameters.FLASH_MODE_ON);

                                    }
                                    frontCamera.setParameters(frontParams);
                                    frontCamera.startPreview();
                                } catch (Exception pException) {
                                    Log.e(tag, "Start(): Camera Front with errors");
                                    releaseFront();
                                }
                            } else {
                                Log.w(tag, "Camera F not detected");
                            }
                        }
                        // Set even when no camera could be opened; later toggles then stop at the
                        // availability check. started must be true before turnOnTorch below, or
                        // setBackTorch would reject the request.
                        started = true;
                        starting = false;
                        if (turnOnWhenReady) {
                            turnOnTorch();
                        }
                    }
                });

                startThread.start();
            }
        } catch (Exception pException) {
            pException.printStackTrace();
        }
    }


    @SuppressLint("NewApi")
    synchronized void setBackTorch(final boolean on) {
        Log.i(tag, "toOn" + on);
        try {
            if (!hasBackCamera2() && !hasBackCamera()) {
                Log.w(tag, "No Camera Back Available");
            } else if (notificationBack && backState) {
                // the notification keeps the back torch on; leave it as it is
            } else if (!started) {
                Log.e(tag, "Called toogleBack when not started");
            } else if (backBusy) {
                Log.w(tag, "Skipped because is busyBack now to turn " + on);
            } else if (on == backState) {
                Log.w(tag, "Skipped because is same state: " + on);
            } else {
                // Set before the thread exists, so a second call made during this toggle is
                // dropped.
                backBusy = true;
                backThread = new Thread(new Runnable() {

                    @Override
                    public void run() {


                        if (!ending) {
                            // Always true on this path, so applyBackTorch both applies parameters
                            // and records backState.
                            boolean apply = true;

                            if (useOldApi) {
                                if (hasBackCamera()) {
                                    applyBackTorch(on, apply);
                                } else {
                                    Log.w(tag, "Old API is not available trying New API");
                                    if (hasBackCamera2()) {  //new API Posible
                                        applyCamera2Torch(on, apply);
                                    } else {
                                        Log.w(tag, "Flashlight Not possible - back");
                                    }

                                }
                            } else {
                                if (hasBackCamera2()) {
                                    applyCamera2Torch(on, apply);
                                } else {

                                    Log.w(tag, "New API is not available trying Old API");
                                    if (hasBackCamera()) {

                                        applyBackTorch(on, apply);
                                    } else {
                                        Log.w(tag, "Flashlight Not possible - back");
                                    }
                                }
                            }
                        }
                        // Cleared even when ending skipped the work, so later toggles are not
                        // blocked.
                        backBusy = false;
                    }
                });

                if (backThread != null && backThread.getState() == Thread.State.NEW) {

                    backThread.start();
                }
            }
        } catch (Exception pException) {
            Log.e(tag, "Vital Error Found: ");
            pException.printStackTrace();
        }
    }

    /**
     * With apply false nothing is set and backState is untouched. Otherwise it applies the torch
     * or off parameter set, restarts the preview and then records backState. If the legacy call
     * throws, it releases the camera and hands the request to applyCamera2Torch when that path is
     * available.
     */
    @SuppressLint("NewApi")
    void applyBackTorch(boolean on, boolean apply) {
        try {
            if (!apply) {

            } else if (on) {

                backCamera.setParameters(backTorchParams);

            } else {

                backCamera.setParameters(backParams);

            }
            if (apply) {

                backCamera.startPreview();

                // Recorded only after both calls succeed, so a failure leaves the previous state
                // unless the fallback sets it.
                backState = on;
            }

        } catch (Exception pException) {
            Log.e(tag, "Exception setting parameters, trying use new API");
            if (hasBackCamera2()) { //New API
                releaseBack();
                applyCamera2Torch(on, apply);
            } else {

                Log.e(tag, "No posibble turning " + on);
            }
        }
    }

    /**
     * Front toggles keep no state flag, so setFrontTorch has no same-state check and each request
     * is applied again.
     */
    void applyFrontCameraTorch(boolean on) {
        try {
            frontCamera.setParameters(on ? frontTorchParams : frontParams);
            frontCamera.startPreview();
        } catch (Exception pException) {
            Log.e(tag, "Exception setting front parameters, not turning " + on);
        }
    }

    /**
     * False also when the camera reports no flash modes at all (a null list).
     */
    boolean supportsFlashMode(String pMode, List<String> modes) {
        if (modes != null) {
            if (modes.indexOf(pMode) >= 0) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Waits for a camera thread that is still opening, turns the torch off, waits for that toggle
     * thread, then sets ending and releases the camera.
     * ending must be set after the join, or the off toggle would skip its work. Calls made while
     * ending are ignored.
     */
    public void stop() {
        try {
            Log.i(tag, "stop() called");
            if (ending) {
                Log.w(tag, "stop() called when camera is ending");
            } else {
                // Runs on its own thread because it blocks on several joins.
                stopThread = new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            if (startThread != null) {
                                // Waits for setup, so the camera is not released while start() is
                                // still configuring it.
                                startThread.join();
                            }
                            if (useBackCamera) {

                                // May be skipped if a toggle is already running; in that case
                                // backThread is that running toggle, so the join below still waits
                                // for it.
                                setBackTorch(false);

                                if (backThread != null) {

                                    backThread.join();
                                }


                                ending = true;
                                if (hasBackCamera()) {

                                    releaseBack();
                                }
                            } else {
                                setFrontTorch(false);
                                if (frontThread != null) {

                                    frontThread.join();
                                }

                                ending = true;
                                if (hasFrontCamera()) {

                                    releaseFront();
                                }
                            }
                            // Returns all state to its initial values, after which start() is
                            // accepted again.
                            backState = false;
                            // Clears the notification flags so the next toggleNotification starts
                            // from a closed camera.
                            resetFlags();
                            stopped = true;
                            ending = false;
                            started = false;
                        } catch (Exception pException) {

                        }
                    }
                });
                if (stopThread != null) {
                    stopThread.start();
                }
            }
        } catch (Exception pException) {
            Log.e(tag, "Vital Error Found: ");
            pException.printStackTrace();
        }
    }

    @SuppressLint("NewApi")
    void setFrontTorch(final boolean on) {
        try {
            if (!hasFrontCamera2() && !hasFrontCamera()) {
                Log.w(tag, "No Camera Front Available");
            } else if (!started) {
                Log.e(tag, "Called toogleFront when not started");
            } else if (frontBusy) {
                Log.w(tag, "Skipped because is busyFront not to turn " + on);
            } else {

                frontBusy = true;

                if (frontThread != null) {
                    frontThread.join();
                }
                frontThread = new Thread(new Runnable() {

                    @Override
                    public void run() {
                        if (!ending) {
                            if (useOldApi) {
                                if (hasFrontCamera()) {
                                    applyFrontCameraTorch(on);
                                } else {
                                    Log.w(tag, "New API is not available trying Old API");

                                    if (hasFrontCamera2()) {   //New API POSIBLE
                                        // The front side passes apply false, which
                                        // applyCamera2Torch handles by logging only.
                                        applyCamera2Torch(on, false);
                                    } else {
                                        Log.w(tag, "Flashlight Not possible - frontal");
                                    }
                                }
                            } else {
                                if (hasFrontCamera2()) { //New API POSIBLE
                                    applyCamera2Torch(on, false);
                                } else {
                                    Log.w(tag, "New API is not available trying Old API");
                                    if (hasFrontCamera()) {  // Old Api POSIBLE

                                        applyFrontCameraTorch(on);

                                    } else {
                                        Log.w(tag, "Flashlight Not possible - frontal");

                                    }

                                }
                            }
                        }
                        frontBusy = false;
                    }
                });

                if (frontThread != null && frontThread.getState() == Thread.State.NEW) {
                    frontThread.start();
                }
            }
        } catch (Exception pException) {
            Log.e(tag, "Vital Error Found: ");
            pException.printStackTrace();
        }
    }

    /**
     * backState is updated only when apply is true.
     */
    void applyCamera2Torch(boolean on, boolean apply) {
        if (apply) {

            if (camera2 != null) {
                camera2.setTorch(on);
            }
            backState = on;
        } else {
            Log.e(tag, "Front-New ApI frontal Method not defined");
        }
    }


    /**
     * Calling it again does nothing, because each reference is null-checked and then cleared;
     * afterwards hasBackCamera() is false.
     */
    void releaseBack() {
        if (backCamera != null) {
            backCamera.release();
        }
        backCamera = null;
        if (backTexture != null) {
            backTexture.release();
        }
        backTexture = null;
    }

    /**
     * Blocks the caller: it joins the start thread so that started is true before the torch
     * request. If start() was ignored because setup already ran, the join returns at once.
     */
    void restart(final boolean on) {
        try {
            start();
            if (startThread != null) {
                startThread.join();
            }
            setBackTorch(on);
        } catch (Exception pException) {

        }
    }

    void releaseFront() {
        if (frontCamera != null) {
            frontCamera.release();
        }
        frontCamera = null;
        if (frontTexture != null) {
            frontTexture.release();
        }
        frontTexture = null;
    }


    public void setTurnOnWhenReady(boolean turnOnWhenReady) {
        this.turnOnWhenReady = turnOnWhenReady;

    }

    /**
     * Clears only the notification bookkeeping, not the camera lifecycle flags.
     */
    void resetFlags() {
        camera2Active = false;
        notifStarted = false;
        notificationOn = false;
        notificationBack = false;
    }


    @SuppressLint("NewApi")
    public void toggleNotification() {
        try {
            // Flips the requested state first; every branch below works from the new value.
            notificationOn = !notificationOn;
            if (started) {
                Log.i(tag, "toggleNotification(): Turning started Camera1");

                if (!notificationOn) {
                    // Cleared before the off request, because setBackTorch skips any request while
                    // notificationBack and backState are both true.
                    notificationBack = false;
                    if (notifStarted) {
                        // The notification opened the camera itself, so turning off closes the
                        // camera completely and waits for that.
                        stopAndJoin();
                    } else {
                        setBackTorch(notificationOn);
                    }
                } else {
                    setBackTorch(notificationOn);
                }
            } else if (!camera2Active && hasBackCamera2()) {
                Log.i(tag, "toggleNotification(): Using mMasrhmallow Camera2");
                if (hasBackCamera2()) {
                    camera2.setTorch(notificationOn);
                }
            } else {
                Log.i(tag, "toggleNotification()> Starting Camera 1");
                if (!started) {
                    notifStarted = true;
                    // Opening the camera from here always means turning the torch on, whatever the
                    // flip produced.
                    notificationOn = true;
                    restart(notificationOn);
                }
            }
            // Mirrored into backState and notificationBack, so later off requests from other
            // callers are skipped while the notification holds the torch on.
            backState = notificationOn;
            notificationBack = notificationOn;
        } catch (Exception pException) {
            Log.e(tag, "Vital Error FOUND");
            pException.printStackTrace();
        }
    }

    public void turnOnTorch() {
        if (useBackCamera) {
            setBackTorch(true);
        } else {
            setFrontTorch(true);
        }
    }

    public void turnOffTorch() {
        if (useBackCamera) {
            setBackTorch(false);
        } else {
            setFrontTorch(false);
        }
    }

    /**
     * Blocks until the stop thread finishes; exceptions, including an interrupted join, are
     * ignored.
     */
    void stopAndJoin() {
        try {
            stop();
            if (stopThread != null) {
                stopThread.join();
            }
        } catch (Exception pException) {

        }
    }

    /**
     * Takes the first camera id reporting back-facing, and skips ids whose info lookup throws.
     * Returns null when no such id exists or when Camera.open throws, for example while another
     * client holds the camera.
     */
    Camera openBackCamera() {
        Camera camera = null;
        int cameraId = -1;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            try {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    cameraId = i;
                    break;
                }
            } catch (Exception pException) {

            }
        }
        if (cameraId < 0) {
            Log.w(tag, "Wrong back camera id " + cameraId);
        } else {
            try {
                camera = Camera.open(cameraId);
            } catch (Exception pException) {
                backAvailable = false;
                Log.e(tag, "Error in Back Camera.open: " + cameraId + " " + pException.toString());
                camera = null;
            }
        }
        return camera;

    }

    /**
     * Same scan and failure handling as openBackCamera, for the first front-facing camera.
     */
    Camera openFrontCamera() {
        Camera camera = null;
        int cameraId = -1;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            try {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    cameraId = i;
                    break;
                }
            } catch (Exception pException) {


            }
        }
        if (cameraId < 0) {
            Log.w(tag, "Wrong back camera id " + cameraId);
        } else {
            try {
                camera = Camera.open(cameraId);
            } catch (Exception pException) {
                backAvailable = false;
                Log.e(tag, "Error in Back Camera.open: " + cameraId + " " + pException.toString());
                camera = null;
            }
        }
        return camera;
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * True only while an opened legacy camera is held; releaseBack clears it.
     */
    boolean hasBackCamera() {
        return backCamera != null;
    }

    boolean hasBackCamera2() {
        return false;
    }

    boolean hasFrontCamera() {
        return frontCamera != null;
    }

    boolean hasFrontCamera2() {
        return false;
    }

    class Camera2Helper {

        CameraManager cameraManager = null;
        String cameraId = null;
        Context context;

        Camera2Helper(Context pContext) {
            context = pContext;

        }

        void setTorch(boolean on) {

        }
    }

}
