// Stand-in (stubs/java) for the open-source SmartRefreshLayout library's RefreshLayout interface,
// which no registry here serves: the layout handed to the refresh and load-more listeners.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {

    RefreshLayout finishRefresh();

    RefreshLayout finishLoadMore();
}
