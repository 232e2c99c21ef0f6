package com.renberen.time_of_israel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.ListView;

import com.renberen.time_of_israel.util.NetworkManager;

import org.junit.Test;

public class MainActivityTest extends AppTest {

    @Test
    public void startLoadsBaseAndFillsTheMenu() {
        MainActivity activity = startApp();
        WebView webView = activity.findViewById(R.id.webview);
        assertEquals(NetworkManager.BASE, shadowOf(webView).getLastLoadedUrl());
        ListView list = activity.findViewById(R.id.listView);
        waitUntil(() -> list.getAdapter() != null);
        assertEquals(8, list.getAdapter().getCount());
    }
}
