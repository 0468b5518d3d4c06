/*
 * Main-thread callback for the message PluginLoadTask sends once loading ends. Whatever the
 * message holds, it takes the testClass and pluginContext stored on the tester and constructs the
 * test class with the host activity and the plugin context. Reflection failures are logged and
 * swallowed.
 */
package com.tencent.msdk.tester;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.tencent.msdk.tools.Logger;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * 加载完TesterClass的消息回调
 */

class TestClassCallback implements Handler.Callback {
    final PluginTester tester;
    TestClassCallback(PluginTester tester){
        this.tester=tester;
    }

    @Override
    public boolean handleMessage(Message msg) {
        Class<?> testClz= tester.testClass;
        Constructor<?> m = null;
        try {
            // The test class must declare a public constructor taking two Context arguments: the
            // host activity first, then the plugin context.
            m = testClz.getConstructor(Context.class, Context.class);
            m.newInstance(tester.activity, tester.pluginContext);
        } catch (NoSuchMethodException e) {
            Logger.e("未找到测试类的构造方法");
        } catch (InstantiationException e) {
            Logger.e("未实例化测试类:"+e.toString());
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            Logger.e("无法拷贝apk"+e.getMessage());
        } catch (IllegalArgumentException e) {
            Logger.e("实例化参数错误,未实例化测试类");
        } catch (InvocationTargetException e) {
            Logger.e("未实例化测试类:"+e.getMessage());
        }
        // Returning false lets Handler also call its own handleMessage, which TesterHandler leaves
        // empty.
        return false;
    }
}
