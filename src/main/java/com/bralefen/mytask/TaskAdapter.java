/*
 * Flattens a TaskList into a single list of rows for a RecyclerView: each section with a non-empty
 * title contributes a TitleBean row, followed by its missions. A row's view type is chosen from
 * the class of its item. Title rows get a TaskItemTitleView; mission rows get a
 * TaskItemContentView whose award callbacks are forwarded to the adapter's listener. refreshData
 * replaces every row, while appendData leaves the rows unchanged. TaskItemDecoration reads the
 * same row types to space sections apart and to draw a short white strip under each mission that
 * is not the last in its section.
 */
package com.bralefen.mytask;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralefen.R;
import com.bralefen.main.feed.AdapterLoadingView;
import com.bralefen.main.feed.FeedViewHolder;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.mytask.bean.MissionBean;
import com.bralefen.mytask.bean.TaskList;
import com.bralefen.mytask.bean.TaskSession;
import com.bralefen.mytask.bean.TitleBean;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;

import java.util.ArrayList;

public class TaskAdapter
  extends RecyclerListViewWrapper.RefreshAdapter<TaskList, TaskList>
{
  String tag = TaskAdapter.class.getSimpleName();
  
  ITaskAdatperReceivedAwardListener awardListener;
  private static final int TYPE_TITLE = 1;
  private static final int TYPE_CONTENT = 2;
  private Container container = new Container();
  boolean isLivingRoom = false;
  /**
   * Set on the first non-null refresh and never cleared. It lets getAwardableCount tell "no data
   * yet" apart from "loaded but empty".
   */
  private boolean hasData = false;
  private final Context context;

  public TaskAdapter(AdapterLoadingView.Listener listener, Context context, boolean isLivingRoom)
  {
    super(listener, context);
    this.context = context;
    this.isLivingRoom = isLivingRoom;
    // Loading rows are switched off for this adapter.
    setLoadingEnabled(false);
  }


  @Override
  public int getDataCount()
  {
    return this.container.size();
  }

  @Override
  public int getDataViewType(int position) {
    // Anything that is not a TitleBean is treated as content, which for Container data means a
    // MissionBean.
    Object o = container.getItem(position);
    if(o instanceof TitleBean)
      return TYPE_TITLE;
    else
      return TYPE_CONTENT;
  }

  @Override
  protected FeedViewHolder onCreateDataViewHolder(ViewGroup parent, int type) {
    View v;
    switch(type) {
      case TYPE_TITLE: {
        v = new TaskItemTitleView(context);
      }
      break;
      case TYPE_CONTENT: {
        TaskItemContentView contentItemView = new TaskItemContentView(context);
        // Navigation is fixed when the row is created, so it follows the adapter's flag rather
        // than the bound mission.
        contentItemView.setGotoDisabled(isLivingRoom);
        contentItemView.setReceiveAwardListener(new TaskItemContentView.IContentItemReceiveAwardListener() {
          @Override
          public void onAwardSuccess() {
            LivingLog.d(tag, "TaskItemContentView已经领取奖励成功!");
            if (awardListener != null) {
              awardListener.onAwardReceived();
            }
          }

          @Override
          public void onAwardFailure() {
            LivingLog.d(tag, "TaskItemContentView已经领取奖励失败!");
            if (awardListener != null) {
              awardListener.onAwardFailed();
            }
          }
        });
        v = contentItemView;
      }
      break;
      // Reached only for view types other than the two above, which getDataViewType never returns.
      default: {
        v = LayoutInflater.from(context).inflate(R.layout.recycler_list_loading_item, parent, false);
      }
    }

    return new FeedViewHolder(v);
  }

  @Override
  protected void onBindDataViewHolder(FeedViewHolder holder, int position) {
    int type = getItemViewType(position);
    View view = holder.itemView;
    switch (type) {
      case TYPE_TITLE: {
        TaskItemTitleView taskItemView = (TaskItemTitleView) view;
        // These casts depend on getDataViewType: a title row always holds a TitleBean, and a
        // content row is cast to MissionBean.
        taskItemView.setTitle(((TitleBean)container.getItem(position)).getTitle());
        taskItemView.setBarColor(((TitleBean)container.getItem(position)).getColor());
      }
      break;
      case TYPE_CONTENT: {
        TaskItemContentView contentItemView = (TaskItemContentView) view;
        contentItemView.bindMission((MissionBean)container.getItem(position));
      }
      break;
      default: {
        // Nop
      }
    }
  }

  @Override
  protected void refreshData(TaskList taskList) {
    // A null list keeps the current rows and leaves hasData unchanged.
    if(taskList == null)
      return;
    // Clearing before adding makes each refresh a full replacement; notifyDataSetChanged then
    // rebinds every row.
    container.clear();
    container.addSections(taskList);
    hasData = true;
    notifyDataSetChanged();
  }

  @Override
  protected void appendData(TaskList taskList) {

  }

  public int getAwardableCount() {
    // -1 means no data has arrived yet, and MyTaskFragment skips storing it.
    int result = -1;
    if (hasData) {
      result = getContainer().countAwardable();
    }
    return result;
  }

  public Container getContainer() {
    return container;
  }

  public void setAwardListener(ITaskAdatperReceivedAwardListener awardListener) {
    this.awardListener = awardListener;
  }

  abstract static interface ITaskAdatperReceivedAwardListener {
    public abstract void onAwardReceived();
    public abstract void onAwardFailed();
  }

  public static class Container {

    /**
     * Raw list mixing TitleBean and MissionBean objects, in display order.
     */
    ArrayList items;
    public Container() {
      if(items == null)
        items = new ArrayList();
    }


    void addSections(TaskList taskList) {
      if(taskList != null && taskList.sections != null) {
        for(int i=0;i<taskList.sections.size();++i) {
          TaskSession taskSession = taskList.sections.get(i);
          // An empty or null title adds no header row, so that section's missions join the rows
          // above. Example: sections (A, [m1, m2]) and (empty, [m3]) give rows [A, m1, m2, m3].
          if(!TextUtils.isEmpty(taskSession.title)) {
            TitleBean title = new TitleBean(taskSession.title, taskSession.color);
            items.add(title);
          }
          if(taskSession.missions != null && taskSession.missions.size() > 0) {
            items.addAll(taskSession.missions);
          }
        }
      }
    }


    public Object getItem(int position) {
      return items.get(position);
    }


    public int size() {
      return items.size();
    }

    public void clear() {
      items.clear();
    }

    /**
     * Returns the list index of the first mission with this id, or 0 when none matches.
     */
    public int indexOfMission(int missionId) {
      int result = 0;
      for (Object obj:
              items) {
        if (!(obj instanceof MissionBean)) {
          continue;
        }
        MissionBean bean = (MissionBean) obj;
        if (missionId == bean.id) {
          result = items.indexOf(bean);
          break;
        }
      }
      return result;
    }

    /**
     * Uses the same rule as the fragment's refresh count: mission_status 1 with reward_status 0.
     * Title rows are ignored.
     */
    final int countAwardable() {
      int result = 0;
      for (Object obj: items) {
        if (obj instanceof MissionBean) {
          MissionBean bean = (MissionBean)obj;
          if (bean.mission_status == 1 && bean.reward_status == 0) {
            ++result;
          }
        }
      }
      return result;
    }
  }

  public static class TaskItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Gap placed above every title except the one at position 0, so each section after the first
     * is set apart.
     */
    private int topSpacing = DisplayUtils.dpToPx(10f);
    private int bottomSpacing;
    private Paint paint;
    private final int lineWidth;
    public TaskItemDecoration(TaskAdapter adapter, Context context) {
      super();
      this.adapter = adapter;
      this.bottomSpacing = context.getResources()
              .getDimensionPixelSize(R.dimen.mytask_recycler_divider_height);
      paint = new Paint();
      paint.setColor(Color.WHITE);
      // Width of the divider strip, which starts at the left edge.
      lineWidth = DisplayUtils.dpToPx(93f);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
      super.getItemOffsets(outRect, view, parent, state);
      int position = parent.getChildAdapterPosition(view);
      if(view instanceof TaskItemTitleView) {
        //除第一个标题外，标题上方留固定间距
        if(position != 0) {
          outRect.top = topSpacing;
        }
      } else if(view instanceof TaskItemContentView) {
        //在一个section中有分隔线，最后一个任务与分隔之间不留空余
        if(!isLastInSection(position)) {
          outRect.bottom = bottomSpacing;
        }
      }

    }

    /**
     * A mission is last in its section when the next row is a title or there is no next row.
     * Example: with rows [A, m1, m2, B, m3], m1 is not last; m2 is last because B follows; m3 is
     * last because position 5 equals the count of 5.
     */
    private boolean isLastInSection(int currentPosition) {
      int nextPosition = currentPosition+1;
      if(nextPosition >= adapter.getItemCount()) {
        return true;
      }
      return adapter.getItemViewType(nextPosition) == TYPE_TITLE;
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
      super.onDrawOver(canvas, parent, state);
      final int childCount = parent.getChildCount();
      // Stops before the final attached child, so that child never gets a strip. Each strip fills
      // the bottomSpacing gap reserved in getItemOffsets, from x=0 to lineWidth.
      for(int childIndex=0;childIndex<childCount-1;++childIndex) {
        View view = parent.getChildAt(childIndex);
        if(view instanceof TaskItemContentView) {
          if(!isLastInSection(parent.getChildAdapterPosition(view))) {
            float left = 0f;
            float top = view.getBottom();
            float right = lineWidth;
            float bottom = view.getBottom() + bottomSpacing;
            canvas.drawRect(left, top, right, bottom, paint);
          }
        }
      }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
      super.onDraw(canvas, parent, state);
    }

    final TaskAdapter adapter;
  }
}
