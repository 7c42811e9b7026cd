package com.valrovan.activity;

import android.app.Activity;

/**
 * Base of the SDK's own activities: looks their layouts, ids and strings up by name.
 */
public abstract class BaseActivity extends Activity {

    protected int layout(String name) {
        return getResources().getIdentifier(name, "layout", getPackageName());
    }

    protected int id(String name) {
        return getResources().getIdentifier(name, "id", getPackageName());
    }

    protected String string(String name) {
        return getString(getResources().getIdentifier(name, "string", getPackageName()));
    }
}
