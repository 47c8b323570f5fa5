/*
 * Article page of the second kind: a PGActivity whose only difference is reporting page type 2.
 */
package com.tree.pair.sdk;

import android.os.Bundle;

/**
 * 第二类文章页面
 *
 */

public class PGActivity2 extends PGActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getPageType() {
        return 2;
    }
}
