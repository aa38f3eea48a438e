/*
 * Supplies data for the task list. Each refresh sends one asynchronous request to the task list
 * endpoint, parsed by a TaskList parser, and reports the outcome to the wrapper's callback as a
 * successful or failed refresh. onLoadMore does nothing, so the list is filled only by refreshes.
 */
package com.bralefen.mytask;

import com.bralefen.bean.feed.IParser;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.mytask.bean.TaskList;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelAdapterRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.utils.LivingLog;

public class TaskDataLoader
  implements RecyclerListViewWrapper.RefreshListener<TaskList, TaskList>
{
  String tag = TaskDataLoader.class.getSimpleName();
  private int limit;
  private int offset;
  private int pageIndex = -1;
  /**
   * One parser instance is reused for every request this loader makes.
   */
  private IParser<TaskList> parser = new TaskList.TaskListParse();
  boolean isLivingRoom = false;
  
  public TaskDataLoader() {}
  
  public TaskDataLoader(int offset, int limit, int pageIndex)
  {
    this.offset = offset;
    this.limit = limit;
    this.pageIndex = pageIndex;
  }

  public TaskDataLoader(boolean isLivingRoom) {
    this.isLivingRoom = isLivingRoom;
  }
  
  @Override
  public void onLoadMore(RecyclerListViewWrapper.RefreshCallback<TaskList, TaskList> callback)
  {
  }
  
  @Override
  public void onRefresh(final RecyclerListViewWrapper.RefreshCallback<TaskList, TaskList> callback, boolean isPullRefresh)
  {
    // Every refresh, pulled or not, sends the same request; isPullRefresh does not change it.
    HttpClient.executeAsync(new ModelAdapterRequest(0, HttpConstant.Mission.TASK_LIST,
            new ModelRequestListener<TaskList>() {
              @Override
              public void onAsyncResponse(TaskList taskList) {
                // This callback only logs; the list receives data through onResponse.
                logAsyncResponse(taskList);
              }

              @Override
              public void onFailure(HttpError error, int errno, String errmsg, TaskList taskList) {
                // A failure still passes along the taskList given by the client, with result
                // false.
                deliverFailure(error, errno, errmsg, taskList);
              }

              @Override
              public void onResponse(TaskList taskList) {
                deliverResult(taskList);
              }

              public void deliverResult(TaskList taskList) {
                LivingLog.d(tag, "onResponse:" + taskList);
                // Both outcomes report silent as false.
                callback.onRefreshResult(taskList, true, false);
              }

              public void deliverFailure(HttpError error, int errno, String errmsg, TaskList taskList) {
                LivingLog.d(tag, "onFailure");
                callback.onRefreshResult(taskList, false, false);
              }

              public void logAsyncResponse(TaskList taskList) {
                LivingLog.d(tag, "onAsyncResponse");
              }

            },
            this.parser));
  }
  
  public void setLimit(int limit)
  {
    this.limit = limit;
  }
  
  public void setOffset(int offset)
  {
    this.offset = offset;
  }
  
  public void setPageIndex(int pageIndex)
  {
    this.pageIndex = pageIndex;
  }
}
