// Stand-in for SmartRefreshLayout's RefreshLayout, written for this app.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
}
