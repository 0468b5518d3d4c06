/*
 * Worker-thread job that prepares the plugin and hands the result back to the main thread. It
 * extracts into the folder chosen by Router.runCppCode, stores a PluginContext and the loaded test
 * class on the shared PluginTester, and then messages its handler.
 */
package com.tencent.msdk.tester;

import android.os.Message;

import com.tencent.msdk.api.refactor.Router;

/**
 * 具体的插件加载处理任务，运行在子线程
 */

class PluginLoadTask implements Runnable {
    final TesterStartTask owner;

    PluginLoadTask(TesterStartTask task){
        owner = task;
    }

    @Override
    public void run() {
        String dir;
        final Router router = Router.getInstance();
        if (router.runCppCode()) {
            dir=owner.tester.extractFromFilesDir();
        }else {
            // 将apk从asset拷贝到优选目录
            dir=owner.tester.extractFromAssets();
        }
        if (dir == null) {
            return;  // no plugin APK to load
        }
        owner.tester.pluginContext = new PluginContext(owner.tester.activity,"com.example.test.wegame.TestMainPanel", dir+"/MSDKTest.apk");
        final Message msg = owner.tester.handler.obtainMessage();
        //加载TesterClass
        owner.tester.testClass= owner.tester.loadTestClass(dir);
        // Sent only after both pluginContext and testClass are set, because the handler's callback
        // reads both.
        owner.tester.handler.sendMessage(msg);
    }
}
