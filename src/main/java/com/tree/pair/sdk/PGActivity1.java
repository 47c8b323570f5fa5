/*
 * Article page of the first kind: a PGActivity whose only difference is reporting page type 1.
 */
package com.tree.pair.sdk;

import android.os.Bundle;

/**
 * 第一类文章页面
 *
 */

public class PGActivity1 extends PGActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getPageType() {
        return 1;
    }
}
