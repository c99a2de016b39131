/*
 * Runnable that starts the native main routine and handles what follows when it returns. It reads
 * the shared library and entry function names from the ControlPanelActivitysdl singleton, and a
 * start string from PowerManage. It then picks a stream address and a mode string according to
 * MainApplication's nowUseDevice. These go to nativeRunMain together with the current surface
 * size. After the native call returns, it starts the Java-side native exit unless Java already
 * started the exit.
 */
package cn.com.syretix.anyscope.activities;

import android.util.Log;

import cn.com.syretix.anyscope.jieli.MainApplication;
import cn.com.syretix.anyscope.other.PowerManage;

class SDLMain implements Runnable {
    @Override
    public void run() {

        // Runs SDL_main()
        String library = ControlPanelActivitysdl.mSingleton.getMainSharedObject();
        String function = ControlPanelActivitysdl.mSingleton.getMainFunction();

        String startString=PowerManage.getPowerMange().getIsNewDeviceString();

        Log.e("arsen", "MainApplication.getApplication().nowUseDevice "+MainApplication.getApplication().nowUseDevice);

        // Device values map as follows: 3 or 4 gives RTSP on port 7070 with mode "1"; 5 or 9 gives
        // the same address with "3"; 6, 7, 8, 10 or 11 gives UDP with "6"; 12 gives UDP with "7";
        // any other value gives the port-554 RTSP address with "2".
        if (MainApplication.getApplication().nowUseDevice==4||MainApplication.getApplication().nowUseDevice==3) {
            // The argument array is positional: address, mode, surface width, surface height,
            // start string. The width and height are read from mSurface at call time, so the
            // surface must already exist.
            ControlPanelActivitysdl.nativeRunMain(library, function, new String[]{"rtsp://192.168.1.1:7070/webcam", "1", "" + ControlPanelActivitysdl.mSurface.getWidth(),
                    "" + ControlPanelActivitysdl.mSurface.getHeight(), startString});
        }else if(MainApplication.getApplication().nowUseDevice==5||MainApplication.getApplication().nowUseDevice==9){
            ControlPanelActivitysdl.nativeRunMain(library, function, new String[]{"rtsp://192.168.1.1:7070/webcam", "3", "" + ControlPanelActivitysdl.mSurface.getWidth(),
                    "" + ControlPanelActivitysdl.mSurface.getHeight(), startString});
        }else if(MainApplication.getApplication().nowUseDevice==6||MainApplication.getApplication().nowUseDevice==7||MainApplication.getApplication().nowUseDevice==8
                ||MainApplication.getApplication().nowUseDevice==10||MainApplication.getApplication().nowUseDevice==11){
            ControlPanelActivitysdl.nativeRunMain(library, function, new String[]{"udp://192.168.1.1:7070/", "6", "" + ControlPanelActivitysdl.mSurface.getWidth(),
                    "" + ControlPanelActivitysdl.mSurface.getHeight(), startString});
        }else if (MainApplication.getApplication().nowUseDevice==12)
        {
            ControlPanelActivitysdl.nativeRunMain(library, function, new String[]{"udp://192.168.1.1:7070/", "7", "" + ControlPanelActivitysdl.mSurface.getWidth(),
                    "" + ControlPanelActivitysdl.mSurface.getHeight(), startString});
        }else {
            ControlPanelActivitysdl.nativeRunMain(library, function, new String[]{"rtsp://192.168.1.1:554/264_rt/XXX.sd", "2", "" + ControlPanelActivitysdl.mSurface.getWidth(),
                    "" + ControlPanelActivitysdl.mSurface.getHeight(),startString});
        }

        // Reached only after nativeRunMain returns, so this runnable holds its thread for the
        // whole native run.
        Log.i("SDL", "Finished main function");

        // When the exit began on the Java side, handleNativeExit is skipped so the shutdown is not
        // run a second time.
        if (!ControlPanelActivitysdl.mExitCalledFromJava) {
            ControlPanelActivitysdl.handleNativeExit();
        }
    }
}
