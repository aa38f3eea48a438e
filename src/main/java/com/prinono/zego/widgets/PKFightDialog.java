/*
 * A full-screen dialog for picking an opponent for a gift PK, either from two paged lists
 * (candidates and past records, one per tab) or by searching. showWithSourceId opens it, stores
 * the source id used by both list requests, and resetState loads the first page of the first list.
 * Scrolling a list to rest asks for its next page using the stored offset. Each network callback
 * stores the response bean, clears the in-flight flag, moves the offset on and sends a handler
 * message, whose handleMessage calls updateListViews to merge the new rows. The main, history and
 * result layouts are switched by hand, and onCloseRequested steps back to the main layout before
 * it dismisses; any invite opens a confirm dialog and closes this one.
 */
package com.prinono.zego.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.WeakHandler;
import com.bralefen.bean.FightAuthorBean;
import com.bralefen.bean.link.SlaveLink;
import com.bralefen.env.AppEnvLite;
import com.bralefen.link.LinkNetUtils;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.pk.competition.PKCompetitionOptionsManager;
import com.bralefen.pk.competition.utils.PkCompetitionUtils;
import com.bralefen.pk.competition.views.PkDialogTopBar;
import com.bralefen.pk.competition.views.PkDialogTopBar$DialogTopbarCallback;
import com.bralefen.search.bean.SearchKeyItemInfo;
import com.bralefen.search.SearchKeyResultAdapter;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.bralefen.views.EditTextWithFont;
import com.bralefen.views.TextViewWithFont;
import com.prinono.zego.bean.RecLinkBean;
import com.prinono.zego.lianmaipk.view.SearchPkHistoryAdapter;
import com.prinono.zego.lianmaipk.view.SearchPkHistoryView;
import com.prinono.zego.manager.RecentPKSearchManager;
import com.qihoo.utils.NetworkUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 约战PK搜索界面
 */
public class PKFightDialog extends Dialog
        implements TextWatcher, View.OnClickListener, WeakHandler.IHandler, PkDialogTopBar$DialogTopbarCallback,
        SearchKeyResultAdapter.OnItemClickLitener, PKSelectUserListAdapter.PKUsersClickListener {
    /**
     * Message codes that handleMessage maps to updateListViews(false) and updateListViews(true);
     * they tell apart which list's request has just finished.
     */
    private static final int MSG_SECOND_LIST_LOADED = 1012;
    private static final int MSG_FIRST_LIST_LOADED = 1011;
    /**
     * Set by showWithSourceId before any request is sent, and passed to both LinkNetUtils list
     * calls.
     */
    private String sourceId;
    private PkDialogTopBar topBar;
    private RelativeLayout mainLayout;
    private RelativeLayout historyLayout;
    private RecentPKSearchManager searchHistoryManager = new RecentPKSearchManager();
    private SearchPkHistoryView historyView;
    private PKFightResultView resultView;
    private RelativeLayout resultLayout;
    private TextView firstEmptyText;
    private TextView secondEmptyText;
    EditTextWithFont searchInput;
    /**
     * Untrimmed length of the search input, kept up to date by onTextChanged; performSearch uses
     * it to choose between searching and closing.
     */
    private int inputLength;
    TextViewWithFont searchButton;
    private TextView clearHistoryButton;
    private TextView historyLabel;
    private ImageView clearInputButton;
    private PKSelectUserListView firstUserList;
    private PKSelectUserListView secondUserList;
    private Button inviteButton;
    private ProgressBar loadingBar;
    private PKFightTabItem firstTab;
    private PKFightTabItem secondTab;
    private RelativeLayout closeLayout;
    /**
     * Network callbacks never touch views directly; they send a message here, and this dialog's
     * handleMessage does the view update.
     */
    WeakHandler handler = new WeakHandler(this);
    /**
     * Last response bean for each list; null means no page has been stored yet, and a stored bean
     * whose isMore() is false stops any further requests for that list.
     */
    RecLinkBean secondList;
    RecLinkBean firstList;
    private GiftPkInviteDialog$PKLinkInviteListener inviteListener;

    /**
     * Paging state per list: the offset for the next request (taken from each successful response)
     * and a flag set while a request is in flight, so one list never has two requests at once.
     */
    int firstOffset;
    boolean firstLoading;
    int secondOffset;
    boolean secondLoading;
    private PKCompetitionOptionsManager optionsManager;

    public PKFightDialog(@NonNull Context context) {

        // The options manager is loaded here, so showInviteConfirm can read its options later.
        super(context, R.style.PKFightDialogStyle);
        optionsManager = PKCompetitionOptionsManager.getInstance();
        optionsManager.loadOptions();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.pk_fight_dialog);
        // Stretches the window to fill the screen; SOFT_INPUT_ADJUST_NOTHING keeps the layout from
        // resizing when the keyboard opens.
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        attributes.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(attributes);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        initViews();
        // Offsets are zeroed on dismiss; the next showWithSourceId also clears them, along with
        // the lists, through resetState(true).
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

                firstOffset = 0;
                secondOffset = 0;
            }
        });
    }

    private void initViews() {

        loadingBar = (ProgressBar) findViewById(R.id.black_loading_progress_tip);
        firstEmptyText = (TextView) findViewById(R.id.first_list_empty_text);
        secondEmptyText = (TextView) findViewById(R.id.second_list_empty_text);

        firstUserList = (PKSelectUserListView) findViewById(R.id.select_user_list_1);
        secondUserList = (PKSelectUserListView) findViewById(R.id.select_user_list_2);
        // This dialog is passed in as the list's listener; onSelectedCountChanged is the
        // PKUsersClickListener callback it implements.
        firstUserList.setup(false, 1, this);
        firstUserList.setScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                super.onScrollStateChanged(recyclerView, newState);
                // Asks for the next page only once scrolling has stopped and the list can still
                // scroll in the negative direction. Checking firstLoading here keeps loadFirstList
                // from resetting the empty text and loading bar while a request is already
                // running.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (recyclerView.canScrollHorizontally(-1)) {
                        if (!firstLoading) {
                            loadFirstList(false);
                        }
                    }
                }
            }
        });
        secondUserList.setup(false, 1, this);
        secondUserList.setScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                super.onScrollStateChanged(recyclerView, newState);
                // Same paging trigger as the first list, using secondLoading and loadSecondList.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (recyclerView.canScrollHorizontally(-1)) {
                        if (!secondLoading) {
                            loadSecondList(false);
                        }
                    }
                }
            }
        });

        topBar = (PkDialogTopBar) findViewById(R.id.pk_dialog_top_bar);
        // This dialog receives the top bar's callbacks; the back control is hidden, and the
        // right-hand text comes from a string resource.
        topBar.setCallback(this);
        topBar.setBackVisible(false);
        topBar.setTitle("约战PK-礼物比拼");
        topBar.setRightVisible(true);
        topBar.setDividerVisible(false);
        topBar.setRightText(StringUtils.getString(2131297800, new Object[0]));

        searchInput = (EditTextWithFont) findViewById(R.id.etSearch);
        searchInput.addTextChangedListener(this);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // For the keyboard's search action, blank or whitespace-only input shows a toast
                // and consumes the event by returning true. Any other input goes through the
                // search button's click, so onClick and performSearch handle it the same way as a
                // tap; false is then returned and default handling goes on.
                if (EditorInfo.IME_ACTION_SEARCH == actionId) {
                    if (TextUtils.isEmpty(PKFightDialog.this.searchInput.getText().toString().trim())) {
                        ToastUtils.showToast(AppEnvLite.getContext(),
                                StringUtils.getString(2131299188, new Object[0]));
                        return true;
                    }
                    searchButton.performClick();
                }
                return false;
            }
        });
        // Tapping the input opens the history panel, but showSearchHistory does this only while
        // the input is empty.
        searchInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PKFightDialog.this.showSearchHistory();
            }
        });
        searchButton = (TextViewWithFont) findViewById(R.id.tvSearchCancel);
        searchButton.setOnClickListener(this);
        historyView = (SearchPkHistoryView)findViewById(R.id.search_history_list);
        historyView.setOnItemClickListener(new SearchPkHistoryAdapter.OnItemClickListener() {
            @Override
            public void onHistoryItemClick(String historyKey) {
                // setText fires the TextWatcher at once, so inputLength is already above zero when
                // performSearch runs and a search takes place instead of a close.
                PKFightDialog.this.searchInput.setText(historyKey);
                PKFightDialog.this.performSearch();
            }
        });
        clearHistoryButton = (TextView)findViewById(R.id.tv_btn_clear);
        clearHistoryButton.setOnClickListener(this);
        historyLabel = (TextView)findViewById(R.id.history_label);
        clearInputButton = (ImageView)findViewById(R.id.etCloseSearch);
        clearInputButton.setOnClickListener(this);

        mainLayout = (RelativeLayout)findViewById(R.id.main_layout);
        historyLayout = (RelativeLayout)findViewById(R.id.history_layout);
        resultLayout = (RelativeLayout)findViewById(R.id.result_layout);

        resultView = (PKFightResultView) findViewById(R.id.pk_result_view);
        resultView.setHighlightColor(getContext().getResources().getColor(2131559061));
        resultView.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each result item's tag is cast to FightAuthorBean, and a SlaveLink is built from
                // its author and liveid so it has the same shape as a link picked from the lists.
                FightAuthorBean author = (FightAuthorBean) v.getTag();
                SlaveLink slaveLink = new SlaveLink();
                slaveLink.author = author;
                slaveLink.liveid = author.liveid;
                showInviteConfirm(slaveLink);
            }
        });

        // The invite button stays disabled until onSelectedCountChanged reports a selection, or a
        // tab switch finds one.
        inviteButton = (Button) findViewById(R.id.invite_pk_btn);
        inviteButton.setOnClickListener(this);
        firstTab = (PKFightTabItem) findViewById(R.id.first_tab_item);
        firstTab.setOnClickListener(this);
        secondTab = (PKFightTabItem) findViewById(R.id.second_tab_item);
        secondTab.setOnClickListener(this);
        closeLayout = (RelativeLayout) findViewById(R.id.iv_btn_close_layout);
        closeLayout.setOnClickListener(this);
    }

    /**
     * Does nothing unless the input is empty. It hides the main and result layouts, shows history,
     * and shows the clear button and label only when stored history has at least one word.
     */
    final void showSearchHistory() {
        String searchText = searchInput.getText().toString();
        if (TextUtils.isEmpty(searchText)) {
            searchButton.setVisibility(View.VISIBLE);
            mainLayout.setVisibility(View.GONE);
            resultLayout.setVisibility(View.GONE);
            historyLayout.setVisibility(View.VISIBLE);
            List<String> keyList = searchHistoryManager.getRecentWords();
            if (keyList != null && keyList.size() > 0) {
                historyView.setData(keyList);
                onListRefreshed();
                if (clearHistoryButton != null) {
                    clearHistoryButton.setVisibility(View.VISIBLE);
                }
                if (historyLabel != null) {
                    historyLabel.setVisibility(View.VISIBLE);
                }
            } else {
                if (clearHistoryButton != null) {
                    clearHistoryButton.setVisibility(View.GONE);
                }
                if (historyLabel != null) {
                    historyLabel.setVisibility(View.GONE);
                }
            }
        }
    }

    public void showWithSourceId(String srcId) {

        // super.show() must come first, because on the first show it runs onCreate and initViews,
        // and resetState uses those views. The source id is stored before resetState starts the
        // first request.
        super.show();
        sourceId = srcId;
        resetState(true);
        hideKeyboard();
    }

    /**
     * Every call returns to the main layout, hides the keyboard and clears the input, which also
     * sets inputLength back to zero through onTextChanged. With reset true it also drops both
     * lists, their offsets and flags, selects the first tab, disables invite and fetches the first
     * page of candidates. With false, loaded data is kept.
     */
    private void resetState(boolean reset) {

        mainLayout.setVisibility(View.VISIBLE);
        historyLayout.setVisibility(View.GONE);
        resultLayout.setVisibility(View.GONE);
        hideKeyboard();
        if (searchInput != null) {
            searchInput.setText("");
        }
        searchButton.setVisibility(View.GONE);
        if (!reset) {
            return;
        }

        firstList = null;
        secondList = null;
        firstOffset = 0;
        firstLoading = false;
        secondOffset = 0;
        secondLoading = false;
        if (firstUserList != null) {
            firstUserList.clearData();
        }
        if (secondUserList != null) {
            secondUserList.clearData();
        }
        firstTab.setSelected(true);
        secondTab.setSelected(false);
        inviteButton.setEnabled(false);
        loadFirstList(reset);
    }

    @Override
    protected void onStart() {

        // Search history is restored when the dialog starts and saved when it stops, so words
        // pushed by performSearch are kept across shows.
        super.onStart();
        searchHistoryManager.resume();
    }

    @Override
    protected void onStop() {

        super.onStop();
        searchHistoryManager.store();
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
        // The search button both searches and cancels: performSearch closes the dialog when the
        // input is empty, and onTextChanged sets the button's label to match.
        case R.id.tvSearchCancel:
            performSearch();
            break;
        case R.id.iv_btn_close_layout:
            onCloseRequested();
            break;
        case R.id.tv_btn_clear:
            clearHistory();
            break;
        case R.id.etCloseSearch:
            // Clearing the input leads back to the history panel; the keyboard is reopened a
            // little later through showKeyboardDelayed.
            searchInput.setText("");
            showSearchHistory();
            showKeyboardDelayed();
            break;
        case R.id.invite_pk_btn:
            // Only the list on the selected tab is read, and only its first selected link is
            // invited.
            List<SlaveLink> inviteList;
            if (firstTab.isTabSelected()) {
                inviteList = firstUserList.getSelectedLinks();
            } else {
                inviteList = secondUserList.getSelectedLinks();
            }
            if (inviteList != null && inviteList.size() > 0) {
                showInviteConfirm(inviteList.get(0));
            }
            break;
        case R.id.first_tab_item:
            // A tab switch shows that tab's list, sets the invite button from that list's own
            // selection, and calls its loader. If a page was stored and isMore() is false, the
            // loader only shows the empty hint when the list has no rows; otherwise it fetches the
            // next page from the current offset.
            firstTab.setSelected(true);
            secondTab.setSelected(false);
            firstUserList.setVisibility(View.VISIBLE);
            secondUserList.setVisibility(View.GONE);
            if (firstUserList != null && firstUserList.getSelectedLinks().size() > 0) {
                inviteButton.setEnabled(true);
            } else {
                inviteButton.setEnabled(false);
            }
            loadFirstList(true);
            break;
        case R.id.second_tab_item:
            firstTab.setSelected(false);
            secondTab.setSelected(true);
            firstUserList.setVisibility(View.GONE);
            secondUserList.setVisibility(View.VISIBLE);
            if (secondUserList != null && secondUserList.getSelectedLinks().size() > 0) {
                inviteButton.setEnabled(true);
            } else {
                inviteButton.setEnabled(false);
            }
            loadSecondList(true);
            break;
        default:
            break;

        }
    }

    private void showInviteConfirm(SlaveLink link) {
        // The confirm dialog gets the listener stored by setInviteListener (null if it was never
        // set), the loaded options and the chosen link. It is shown before this dialog dismisses
        // itself.
        PkCompetitionUtils.prepareInvite();
        GiftPkInviteConfirmDialog confirmDialog = new GiftPkInviteConfirmDialog(getOwnerActivity());
        confirmDialog.setInviteListener(inviteListener);
        confirmDialog.setData(optionsManager.getOptions(), link, 2);
        confirmDialog.show();
        dismiss();
    }

    public void setInviteListener(GiftPkInviteDialog$PKLinkInviteListener inviteListener) {
        this.inviteListener = inviteListener;
    }

    /**
     * Clears the stored history and the shown history, and hides the clear button and label; the
     * history layout itself stays visible.
     */
    private void clearHistory() {
        if (searchHistoryManager != null) {
            searchHistoryManager.clear();
        }
        if (historyView != null) {
            historyView.clear();
        }
        if (clearHistoryButton != null) {
            clearHistoryButton.setVisibility(View.GONE);
        }
        if (historyLabel != null) {
            historyLabel.setVisibility(View.GONE);
        }
    }

    final void performSearch() {
        // Any non-zero length, even spaces alone, switches to the result layout. Whitespace-only
        // text then shows a toast and reopens the keyboard, leaving the result layout on screen.
        // Real text hides the keyboard, is pushed to history and is passed to the result view.
        // Empty input goes to onCloseRequested instead.
        if (inputLength > 0) {
            mainLayout.setVisibility(View.GONE);
            historyLayout.setVisibility(View.GONE);
            resultLayout.setVisibility(View.VISIBLE);
            String text = searchInput.getText().toString().trim();
            if (TextUtils.isEmpty(text)) {
                ToastUtils.showToast(AppEnvLite.getContext(),
                        StringUtils.getString(2131299188, new Object[0]));
                Utils.showSoftInput(PKFightDialog.this.getOwnerActivity(), this.searchInput);
                return;
            }
            Utils.hideSoftInputByToken(PKFightDialog.this.getOwnerActivity(), searchInput.getWindowToken());// 隐藏键盘
            searchHistoryManager.push(text.trim());
            resultView.search(text);
        } else {
            onCloseRequested();
        }
    }

    public String getSearchText() {
        return searchInput.getText().toString().trim();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Length is measured before trimming, so input of spaces alone still counts as non-empty
        // here and in performSearch.
        if (s != null) {
            inputLength = s.length();
        } else {
            inputLength = 0;
        }
        if (inputLength > 0) {
            if (searchButton != null) {
                searchButton.setText(StringUtils.getString(2131299167, new Object[0]));
            }
        } else if (searchButton != null) {
            searchButton.setText(StringUtils.getString(2131296568, new Object[0]));
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // INVISIBLE instead of GONE keeps the clear icon's space in the layout, so the input field
        // does not shift while typing.
        if (TextUtils.isEmpty(s.toString())) {
            clearInputButton.setVisibility(View.INVISIBLE);
        } else {
            clearInputButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Required callback methods that do nothing in this dialog; showSearchHistory does call
     * onListRefreshed, but it has no effect.
     */
    @Override
    public void onPanelShown() {
    }

    @Override
    public void onPanelHidden() {
    }

    @Override
    public void onSearchKeyItemClick(SearchKeyItemInfo info) {
    }

    @Override
    public void onSearchKeyword(String keyword, int itemType, String scheme) {
    }

    public void onListRefreshed() {
    }

    private void showKeyboardDelayed() {

        // Posted through the handler with a 200 ms delay instead of being shown at once.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                Utils.showSoftInput(PKFightDialog.this.getOwnerActivity(), PKFightDialog.this.searchInput);
            }
        }, 200L);
    }

    private void hideKeyboard() {
        Utils.hideSoftInputByToken(this.getOwnerActivity(), searchInput.getWindowToken());
    }

    /**
     * The text shown when a list has no rows: a no-network message when offline, otherwise an
     * empty-list text for that tab.
     */
    private String getFirstEmptyHint() {
        if (!NetworkUtils.isNetworkConnected(BaseApplication.getContext())) {
            return "暂时无网络";
        }
        return "暂无约战候选人";
    }

    private String getSecondEmptyHint() {
        if (!NetworkUtils.isNetworkConnected(BaseApplication.getContext())) {
            return "暂时无网络";
        }
        return "暂无约战记录";
    }

    private void loadFirstList(boolean loadNew) {
        // Both empty texts are hidden first, and the loading bar shows only while the list has no
        // rows, so later pages load without covering rows already shown.
        firstEmptyText.setVisibility(View.GONE);
        secondEmptyText.setVisibility(View.GONE);
        if (firstUserList != null) {
            if (firstUserList.getDataCount() <= 0) {
                loadingBar.setVisibility(View.VISIBLE);
            } else {
                loadingBar.setVisibility(View.GONE);
            }
        } else {
            loadingBar.setVisibility(View.VISIBLE);
        }

        if (firstLoading) {
            return;
        }
        firstLoading = true;

        // Once a stored response reports no more pages, no request is sent; the empty hint appears
        // only if the list never got any rows, and the flag is cleared again before returning.
        if (firstList != null && !firstList.isMore()) {
            if (null != firstUserList && firstUserList.getDataCount() <= 0) {
                loadingBar.setVisibility(View.GONE);
                firstEmptyText.setVisibility(View.VISIBLE);
                firstEmptyText.setText(getFirstEmptyHint());
            }
            firstLoading = false;
            return;
        }
        if (firstUserList != null && firstUserList.getDataCount() <= 0 && loadingBar != null) {
            loadingBar.setVisibility(View.VISIBLE);
        }
        // Example: the first call sends offset 0; if the response reports offset 20 with isMore
        // true, the next scroll stop asks for offset 20. On failure the offset is left unchanged,
        // and the stored bean may be whatever came with the failure, so a later call asks for the
        // same offset again.
        LinkNetUtils.getPkCandidates(sourceId, firstOffset, new ModelRequestListener<RecLinkBean>() {
            @Override
            public void onAsyncResponse(RecLinkBean recLinkBean) {

            }

            @Override
            public void onFailure(HttpError error, int e, String message, final RecLinkBean response) {

                firstList = response;
                firstLoading = false;
                handler.sendEmptyMessage(MSG_FIRST_LIST_LOADED);
            }

            @Override
            public void onResponse(final RecLinkBean response) {

                firstList = response;
                firstLoading = false;
                firstOffset = response.getOffset();
                handler.sendEmptyMessage(MSG_FIRST_LIST_LOADED);
            }
        });
    }

    /**
     * Mirrors loadFirstList for the records tab, using getPkRecords, secondOffset, secondLoading
     * and the records empty hint.
     */
    final void loadSecondList(boolean loadNew) {
        firstEmptyText.setVisibility(View.GONE);
        secondEmptyText.setVisibility(View.GONE);
        if (secondUserList != null) {
            if (secondUserList.getDataCount() <= 0) {
                loadingBar.setVisibility(View.VISIBLE);
            } else {
                loadingBar.setVisibility(View.GONE);
            }
        } else {
            loadingBar.setVisibility(View.VISIBLE);
        }

        if (secondLoading) {
            return;
        }
        secondLoading = true;

        if (secondList != null && !secondList.isMore()) {
            if (null != secondUserList && secondUserList.getDataCount() <= 0) {
                loadingBar.setVisibility(View.GONE);
                secondEmptyText.setVisibility(View.VISIBLE);
                secondEmptyText.setText(getSecondEmptyHint());
            }
            secondLoading = false;
            return;
        }
        if (secondUserList != null && secondUserList.getDataCount() <= 0 && loadingBar != null) {
            loadingBar.setVisibility(View.VISIBLE);
        }
        // Same paging as the candidate request: a success moves secondOffset on, a failure keeps
        // it, and both send MSG_SECOND_LIST_LOADED.
        LinkNetUtils.getPkRecords(sourceId, secondOffset, new ModelRequestListener<RecLinkBean>() {
            @Override
            public void onAsyncResponse(RecLinkBean recLinkBean) {

            }

            @Override
            public void onFailure(HttpError error, int e, String message, final RecLinkBean response) {

                secondList = response;
                secondLoading = false;
                handler.sendEmptyMessage(MSG_SECOND_LIST_LOADED);
            }

            @Override
            public void onResponse(final RecLinkBean response) {

                secondList = response;
                secondLoading = false;
                secondOffset = response.getOffset();
                handler.sendEmptyMessage(MSG_SECOND_LIST_LOADED);
            }
        });
    }

    @Override
    public void handleMessage(Message msg) {

        switch (msg.what) {
        case MSG_FIRST_LIST_LOADED:
            updateListViews(true);
            break;
        case MSG_SECOND_LIST_LOADED:
            updateListViews(false);
            break;
        default:
            break;
        }
    }

    private void updateListViews(boolean updatingFirst) {

        // shown is true only when the list just loaded belongs to the selected tab; the loading
        // bar and empty texts are changed only for that tab, so a late response for the hidden tab
        // does not disturb the visible one.
        boolean shown = updatingFirst == firstTab.isTabSelected();
        if (shown && loadingBar != null) {
            loadingBar.setVisibility(View.GONE);
        }
        if (shown && firstEmptyText != null) {
            firstEmptyText.setVisibility(View.GONE);
        }
        if (shown && secondEmptyText != null) {
            secondEmptyText.setVisibility(View.GONE);
        }
        // The list whose message arrived is refreshed; its views are shown only if its tab is selected.
        if (updatingFirst) {
            // When the list already has rows, mergeLists removes from the new page any uid already
            // shown and any repeat within the page, and only the rest is appended. A first page is
            // deduplicated and set as the whole data.
            if (this.firstList != null && firstList.getList() != null && firstList.getList().size() > 0) {
                firstUserList.setVisibility(shown ? View.VISIBLE : View.GONE);
                if (firstUserList.getDataCount() > 0) {
                    List<SlaveLink> uil = firstUserList.getDataList();
                    List<SlaveLink> newList = firstList.getList();
                    mergeLists(uil, newList);
                    firstEmptyText.setVisibility(View.GONE);
                    firstUserList.appendData(newList);
                } else {
                    List<SlaveLink> dataList = firstList.getList();
                    dedupeList(dataList);
                    if (dataList == null || dataList.size() == 0) {
                        firstEmptyText.setVisibility(shown ? View.VISIBLE : View.GONE);
                        firstEmptyText.setText(getFirstEmptyHint());
                    } else {
                        firstEmptyText.setVisibility(View.GONE);
                    }
                    firstUserList.setData(dataList);
                }
            } else {
                // A response with no rows shows the empty hint only when the list has nothing from
                // earlier pages.
                if (firstUserList == null || firstUserList.getDataCount() == 0) {
                    firstEmptyText.setVisibility(shown ? View.VISIBLE : View.GONE);
                    firstEmptyText.setText(getFirstEmptyHint());
                }
            }
        } else {
            // Same handling for the records list, using secondList and secondUserList.
            if (this.secondList != null && secondList.getList() != null && secondList.getList().size() > 0) {
                secondUserList.setVisibility(shown ? View.VISIBLE : View.GONE);
                if (secondUserList.getDataCount() > 0) {
                    List<SlaveLink> uil = secondUserList.getDataList();
                    List<SlaveLink> newList = secondList.getList();
                    mergeLists(uil, newList);
                    secondEmptyText.setVisibility(View.GONE);
                    secondUserList.appendData(newList);
                } else {
                    List<SlaveLink> dataList = secondList.getList();
                    dedupeList(dataList);
                    if (dataList == null || dataList.size() == 0) {
                        secondEmptyText.setVisibility(shown ? View.VISIBLE : View.GONE);
                        secondEmptyText.setText(getSecondEmptyHint());
                    } else {
                        secondEmptyText.setVisibility(View.GONE);
                    }
                    secondUserList.setData(dataList);
                }
            } else {
                if (secondUserList == null || secondUserList.getDataCount() == 0) {
                    secondEmptyText.setVisibility(shown ? View.VISIBLE : View.GONE);
                    secondEmptyText.setText(getSecondEmptyHint());
                }
            }
        }
    }

    // 去除重复数据，已有数据list
    public static void mergeLists(List<SlaveLink> data, List<SlaveLink> newData) {
        // Changes newData in place and leaves data as it is, unless data is empty, in which case
        // all of newData is added to it. Example: data uids [a, b] and newData [b, c, c] leave
        // newData as [c]; b is already shown, and the second c repeats one earlier in the batch.
        // Items with no author or an empty uid are never removed.
        if (data == null || newData == null) {
            return;
        }
        if (newData.size() == 0) {
            return;
        }
        if (data.size() == 0) {
            data.addAll(newData);
        } else {
            Map<String, Object> uidMap = new HashMap<>();
            Object placeholder = new Object();
            for (SlaveLink salveLink : data) {
                if (salveLink != null && salveLink.author != null && (!TextUtils.isEmpty(salveLink.author.getUid()))) {
                    uidMap.put(salveLink.author.getUid(), placeholder);
                }
            }
            Iterator<SlaveLink> iterator = newData.iterator();
            while (iterator.hasNext()) {
                SlaveLink item = iterator.next();
                if (item != null && item.author != null && (!TextUtils.isEmpty(item.author.getUid()))) {
                    String uid = item.author.getUid();
                    if (uidMap.containsKey(uid)) {
                        iterator.remove();
                    } else {
                        uidMap.put(uid, placeholder);
                    }
                }
            }
        }
    }

    /**
     * Keeps the first entry for each uid and removes later ones in place; entries with a null
     * author or a null uid are kept as they are.
     */
    public static void dedupeList(List<SlaveLink> datas) {
        if (datas == null || datas.size() == 0) {
            return;
        }
        Iterator<SlaveLink> iterator = datas.iterator();
        Map<String, Object> uidMap = new HashMap<>();
        Object placeholder = new Object();
        while (iterator.hasNext()) {
            SlaveLink item = iterator.next();
            if (item != null && item.author != null) {
                String uid = item.author.getUid();
                if (uid == null) continue;
                if (uidMap.containsKey(uid)) {
                    iterator.remove();
                } else {
                    uidMap.put(uid, placeholder);
                }
            }
        }
    }

    /**
     * Compares pairs with SlaveLink.equals, removes the later entry of a matching pair from the
     * given list, and returns that same list.
     */
    private List<SlaveLink> removeDuplicateLinks(List<SlaveLink> links) {
        for (int i = 0; i < links.size() - 1; i++) {
            for (int j = i + 1; j < links.size(); j++) {
                SlaveLink iLink = links.get(i);
                SlaveLink jLink = links.get(j);
                if (jLink.equals(iLink)) {
                    links.remove(j);
                }
            }
        }
        return links;
    }

    @Override
    public void onSelectedCountChanged(int count) {
        // A selection on one tab clears the selection on the other tab's list, so invite reads a
        // selection only from the visible tab; a count of zero disables the invite button.
        if (count > 0) {
            inviteButton.setEnabled(true);
            if (firstTab.isTabSelected()) {
                if (secondUserList != null) {
                    secondUserList.clearSelection();
                }
            } else {
                if (firstUserList != null) {
                    firstUserList.clearSelection();
                }
            }
        } else {
            inviteButton.setEnabled(false);
        }
    }

    @Override
    public void onBackPressed() {
        // Back is routed through onCloseRequested, so it first leaves history or results before
        // closing the dialog.
        onCloseRequested();
    }

    private void noopHook() {}

    @Override
    public void onCloseRequested() {
        // From the main layout, or before the views exist, the dialog hides the keyboard and
        // dismisses. From the history or result layout it only returns to the main layout and
        // keeps the loaded lists, through resetState(false).
        if (mainLayout == null || mainLayout.getVisibility() == View.VISIBLE) {
            hideKeyboard();
            dismiss();
        } else {
            resetState(false);
        }
    }

    @Override
    public void showRules() {
        // Passes the owner activity to the shared rules display.
        PkCompetitionUtils.showRules(getOwnerActivity());
    }
}
