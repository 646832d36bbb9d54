// Stand-in for Baidu Frontia's FrontiaApplication (the Baidu cloud SDK's base Application class).
// Only what the app uses: it is the android.app.Application that SmartyaApp extends.
package com.baidu.frontia;

import android.app.Application;

public class FrontiaApplication extends Application {
}
