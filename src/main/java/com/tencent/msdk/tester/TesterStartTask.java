/*
 * Runs on the main looper after scheduleLoad's delay. It hands plugin loading to a new, named
 * worker thread running PluginLoadTask, so extraction and class loading stay off the main thread.
 */
package com.tencent.msdk.tester;

import com.tencent.msdk.framework.tools.MSDKThreadTool;

/**
 * 测试用例加载的主场所,延时5秒加载MSDKTest.apk
 */

class TesterStartTask implements Runnable {
    final PluginTester tester;
    TesterStartTask(PluginTester tester){
        this.tester=tester;
    }

    @Override
    public void run() {
        Thread thread = new Thread(new PluginLoadTask(this));
        thread.setName(MSDKThreadTool.getThreadName("tester"));
        thread.start();
    }
}
