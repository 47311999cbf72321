package com.gallaza.gallazaSdk;

import android.widget.TextView;

import com.gallaza.gallazaSdk.UI.MainActivity.CameraPreviewActivity;
import com.gallazaSdk.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Rule
    public SdkHost sdk = new SdkHost();

    @Test
    public void hostStartsTheSdkAndItsFirstScreenShowsTheSplash() throws Exception {
        CameraPreviewActivity activity = sdk.startForResult(sdk.settings().build()).get();

        assertEquals("Identity verification", ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("SplashScreenFragment"));
    }
}
