/*
 * Post-processes the guard sofa user list in place for the adapter. filter keeps a reference to
 * the incoming list unless the live room has ended or closed or the sofa is disabled. For fromType
 * 32 it removes entries equal to the room's author, copying their rank, and re-sorts. It then
 * moves in-room naming users to the front. updateBeans later applies one-off additions and
 * removals to that same stored list, re-sorts it and notifies the adapter. Every change to the
 * list happens while holding the list's own monitor.
 */
package com.bralefen.guard;

import android.os.Handler;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.bean.AuchorBean;
import com.bralefen.detail.Comment.ListComparator;
import com.bralefen.detail.refactor.LiveStateListener;
import com.bralefen.proom.bean.NamingUser;
import com.bralefen.utils.LivingLog;
import com.bralefen.views.recyclerview.UserListAdapter;
import com.bralefen.views.recyclerview.UserListFilter;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 *
 *         守护沙发数据排序
 */
class GuardSofaFilter implements UserListFilter {

    private GuardManager manager;
    /**
     * Holds the caller's list itself rather than a copy, so changes made here show up in the
     * caller's list too.
     */
    private volatile List<AuchorBean> beans;

    private volatile RecyclerView.Adapter<?> adapter;

    GuardSofaFilter(GuardManager manager, RecyclerView.Adapter<?> adapter) {
        this.manager = manager;
        this.adapter = adapter;
    }

    @Override
    public void filter(int fromType, List<AuchorBean> list) {
        LiveStateListener listener = manager.roomState.liveStateListener;
        // Checked before storing, so after the live room ends the previously stored list is kept.
        if (listener != null && (listener.isLiveEnded() || listener.isLiveClosed())) {
            return;
        }
        beans = list;
        if (beans == null) {
            return;
        }
        if (manager.sofaDisabled) {
            return;
        }
        AuchorBean author=manager.roomState.author;
        if (fromType == 32) {
            if (author != null) {
                //遍历是否有自己
                boolean valueChanged = false;
                synchronized (beans) {
                    for (Iterator<AuchorBean> iterator = beans.iterator(); iterator.hasNext(); ) {
                        AuchorBean item = iterator.next();
                        // The rank is copied before removal. isUploadView is cleared right away,
                        // so onAuthorInSofa is posted to the main thread at most once until the
                        // flag is set again.
                        if (author.equals(item)) {
                            author.rank = item.rank;
                            boolean isUploadView = manager.roomState.isUploadView;
                            if (isUploadView) {
                                manager.roomState.isUploadView=false;
                                //找到自己从沙发中处理
                                Handler handler = new Handler(Looper.getMainLooper());
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        manager.roomState.onAuthorInSofa();
                                    }
                                });
                            }
                            iterator.remove();
                            LivingLog.debug("GuardSofa", "remove guard creator ");
                            valueChanged = true;
                        }
                    }
                    if (valueChanged) {
                        // Sorted only when an entry was removed; naming users are then placed at
                        // the front after this sort.
                        Collections.sort(beans, new ListComparator());
                    }
                }
            }

            //守护里面找到取名用户，将他们放在前面
            if (adapter!=null&&adapter instanceof UserListAdapter) {
                List<NamingUser> naming_item_list =  ((UserListAdapter)adapter).getNamingUserList();
                if (naming_item_list != null && !naming_item_list.isEmpty()) {
                    synchronized (beans) {
                        for (int ix=naming_item_list.size()-1;ix>=0;ix--){
                            NamingUser naming_item=naming_item_list.get(ix);
                            if(naming_item==null){
                                continue;
                            }
                            //看看当前是否有一样的user
                            int idx=beans.indexOf(naming_item);
                            //只处理在房间内的取名用户
                            if (naming_item.getIn_room()&& naming_item.isNaming()){
                                // An entry already in the list is moved to the front; otherwise
                                // the naming user's getUser() is inserted, and either way it is
                                // marked as naming with its image.
                                AuchorBean target=idx==-1?naming_item.getUser():beans.get(idx);
                                if(idx!=-1){
                                    //先删除后添加，保证排序优先级
                                    beans.remove(target);
                                }
                                target.isNaming=true;
                                target.namingImage=naming_item.getImage();
                                beans.add(0,target);
                            }
                        }
                    }
                }
            }
        }
    }

    private boolean containsBean(AuchorBean bean) {
        if (beans != null ) {
            // Java monitors are reentrant, so calls made from inside updateBeans' synchronized
            // blocks do not block.
            synchronized (beans) {
                return beans.contains(bean);
            }
        }
        return false;
    }

    /**
     * With isUploadView false, every entry equal to bean is removed, copying its rank, and then
     * enterUser is added if it is absent and exitUser is false. With isUploadView true, bean is
     * removed on exitGuard and otherwise added if it is absent. Any change re-sorts the list and
     * notifies the adapter. The method returns false when there is no stored list.
     */
    boolean updateBeans(boolean isUploadView,AuchorBean bean,boolean exitGuard,AuchorBean enterUser,boolean exitUser) {
        if (beans == null) {
            return false;
        }
        boolean valueChanged = false;
        if (!isUploadView) {
            //玩家成为守护
            if (bean!=null){
                //删除自己
                synchronized (beans) {
                    for (Iterator<AuchorBean> iterator = beans.iterator(); iterator.hasNext(); ) {
                        AuchorBean item = iterator.next();
                        if (bean.equals(item)) {
                            bean.rank = item.rank;
                            iterator.remove();
                            valueChanged = true;
                        }
                    }
                }
            }
            //添加自己
            if (enterUser!=null&&!exitUser) {
                synchronized (beans) {
                    if (!containsBean(enterUser)) {
                        // |= keeps a change already made by the removal above.
                        valueChanged |= beans.add(enterUser);
                    }
                }
            }
        } else if (bean != null) {
            if (exitGuard) {
                //移除主播
                synchronized (beans) {
                    valueChanged = beans.remove(bean);
                }
            } else {
                //添加主播
                synchronized (beans) {
                    if (!containsBean(bean)) {
                        valueChanged = beans.add(bean);
                    }
                }
            }
        }
        if (valueChanged) {
            synchronized (beans) {
                //守护重新排序
                Collections.sort(beans, new ListComparator());
            }
        }
        if (valueChanged && adapter != null) {
            adapter.notifyDataSetChanged();
        }
        return valueChanged;
    }
    public void clear() {
        // Until filter stores a list again, updateBeans returns false and containsBean finds
        // nothing.
        beans = null;
    }
}
