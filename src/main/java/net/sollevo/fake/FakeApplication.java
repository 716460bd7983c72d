package net.sollevo.fake;

import android.app.Application;

import net.sollevo.fake.helper.Util;

/**
 * Hands Util the application context before any screen asks for storage.
 */
public class FakeApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Util.init(this);
    }
}
