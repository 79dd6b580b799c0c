/*
 * Drives the home screen's card list inside a drawer and keeps it in step with device services and
 * the server. The constructor finds the views and wires a drag-sortable pull-to-refresh list to a
 * CardListAdapter, which holds the cards that every later method reads or edits. Loaded cards pass
 * through updateCards and then refreshEmptyState. Idle scrolling and refreshAll post a message
 * that MainHandler turns into refreshSnapshot. A long press enters edit mode, a drop reorders the
 * cards locally and then on the server, and taps leave edit mode before doing anything else.
 * Device work is requested by sending Intents to DeviceService or DeviceDetailService.
 */
package com.jd.smart.home;

import android.content.Intent;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.jd.smart.JDBaseFragment;
import com.jd.smart.R;
import com.jd.smart.activity.HealthDetailsActivity;
import com.jd.smart.activity.KnowSmartActivity;
import com.jd.smart.activity.ModelDetailActivity;
import com.jd.smart.activity.SmartShop2Activity;
import com.jd.smart.activity.SmartShopActivity;
import com.jd.smart.activity.VideoPlayerActivity;
import com.jd.smart.activity.ble.BleDetailActivity;
import com.jd.smart.activity.msg_center.MsgCenterUI;
import com.jd.smart.activity.scene.SceneDeviceDetailUI;
import com.jd.smart.http.HttpUtils;
import com.jd.smart.http.ResponseCallback;
import com.jd.smart.log.JdLog;
import com.jd.smart.model.dev.DevDetailModel;
import com.jd.smart.model.home.CardCell;
import com.jd.smart.model.home.CardModel;
import com.jd.smart.model.home.Recommend;
import com.jd.smart.model.home.SkuModel;
import com.jd.smart.model.home.Stream;
import com.jd.smart.service.DeviceDetailService;
import com.jd.smart.utils.NetworkUtils;
import com.jd.smart.utils.PreferenceUtil;
import com.jd.smart.utils.StringChecker;
import com.jd.smart.utils.deviceSocket.DeviceService;
import com.jd.smart.view.PullToRefreshDragListView;
import com.jd.smart.view.dslv.DragSortController;
import com.jd.smart.view.dslv.DragSortListView;
import com.weltetia.cloud.jbox.utils.MobJaAgentProxy;
import com.zbar.lib.android.CaptureActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.http.entity.StringEntity;

public class CardHomeView extends DrawerBase implements View.OnClickListener, AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
        PullToRefreshBase.OnRefreshListener2<DragSortListView> {

    /**
     * Message code posted to handler to trigger refreshSnapshot. MainHandler tests for the literal
     * 100, so the two values must stay equal.
     */
    private final int MSG_REFRESH = 100;

    DragSortListView listView;
    private DragSortController floatManager;

    private View advertLayout;
    private ImageView advertImage;
    private ImageView advertCloseButton;
    private View guideLayout;
    private View msgRemindLayout;
    private ImageView msgDot;
    private TextView msgWord;

    private View addDeviceLayout;
    private TextView addDeviceText;
    private TextView addDeviceText2;

    private View sceneStatusLayout;
    private ImageView sceneStatusIcon;
    private TextView sceneStatusText;

    private PullToRefreshDragListView pullToRefreshList;
    ScrollView scrollView;
    View noDeviceLayout;
    View noCardLayout;
    private View recommendLayout;
    private TextView recommendTitle;
    private ListView skuListView;
    private TextView recommendTitle2;
    private ListView skuListView2;
    CardListAdapter cardAdapter;
    private SkuListAdapter skuAdapter;
    private SkuListAdapter skuAdapter2;

    /**
     * Field initializers run before the constructor body, so the handler and the three listeners
     * already exist when initList attaches them. Each one keeps a reference back to this view.
     */
    private Handler handler = new MainHandler(this);
    private DragSortListView.DropListener dropListener = new DropListener(this);
    private DragSortListView.RemoveListener removeListener = new RemoveListener(this);
    private CardListAdapter.ChangeListener changeListener = new CardListEmptyListener(this);

    /**
     * The order matters. initViews fills the view fields that initList wires up, and
     * refreshEmptyState reads cardAdapter, which initList creates.
     */
    public CardHomeView(View rootView, JDBaseFragment wrapperFragment) {
        super(rootView, wrapperFragment);
        initViews();
        initList();
        refreshEmptyState();
        drawerLayout.setOnTouchListener(new FragmentTouchListener(this));
    }

    private void initViews() {
        ImageView leftButton = (ImageView) findViewById(R.id.iv_left);
        leftButton.setOnClickListener(this);
        ImageView rightButton = (ImageView) findViewById(R.id.iv_right);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(this);
        ImageView rightButton2 = (ImageView) findViewById(R.id.iv_right2);
        rightButton2.setVisibility(View.VISIBLE);
        rightButton2.setOnClickListener(this);
        TextView knowApp = (TextView) findViewById(R.id.tv_know_app);
        knowApp.setOnClickListener(this);
        guideLayout = (View) findViewById(R.id.layout_guide);
        ImageView guideKnowButton = (ImageView) findViewById(R.id.iv_guide_know);
        guideKnowButton.setOnClickListener(this);
        msgDot = (ImageView) findViewById(R.id.iv_msg_dot);
        ImageView msgCloseButton = (ImageView) findViewById(R.id.iv_msg_close);
        msgCloseButton.setOnClickListener(this);
        TextView msgCheckButton = (TextView) findViewById(R.id.tv_msg_check);
        msgCheckButton.setOnClickListener(this);
        msgWord = (TextView) findViewById(R.id.tv_msg_word);
        msgRemindLayout = (View) findViewById(R.id.layout_msg_remind);

        addDeviceLayout = (View) findViewById(R.id.layout_add_device);
        addDeviceText = (TextView) findViewById(R.id.tv_add_device);
        addDeviceText2 = (TextView) findViewById(R.id.tv_add_device2);

        sceneStatusLayout = (View) findViewById(R.id.layout_scene_status);
        sceneStatusIcon = (ImageView) findViewById(R.id.iv_scene_status);
        sceneStatusText = (TextView) findViewById(R.id.tv_scene_status);

        pullToRefreshList = (PullToRefreshDragListView) findViewById(R.id.refresh_drag_list_view);
        // The drag-sort list lives inside the pull-to-refresh wrapper. Listeners go on this inner
        // list, while the adapter is set on the wrapper.
        listView = pullToRefreshList.getRefreshableView();
        scrollView = (ScrollView) findViewById(R.id.scroll_view);
        noDeviceLayout = (View) findViewById(R.id.layout_no_device);
        noCardLayout = (View) findViewById(R.id.layout_no_card);

        recommendLayout = (View) findViewById(R.id.layout_recommend);
        recommendTitle = (TextView) findViewById(R.id.tv_recommend_title);
        TextView recommendMall = (TextView) findViewById(R.id.tv_recommend_mall);
        recommendMall.setOnClickListener(this);
        skuListView = (ListView) findViewById(R.id.sku_list_view);
        skuAdapter = new SkuListAdapter(activity);
        skuListView.setAdapter(skuAdapter);
        skuListView.setOnItemClickListener(this);
    }

    private void initList() {
        cardAdapter = new CardListAdapter(activity);
        cardAdapter.setChangeListener(changeListener);
        pullToRefreshList.setAdapter(cardAdapter);
        pullToRefreshList.setOnRefreshListener(this);
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        listView.setDropListener(dropListener);
        listView.setRemoveListener(removeListener);
        // One CardDragController serves as both the float view manager and the list's touch
        // listener, so drag gestures reach it.
        floatManager = new CardDragController(listView);
        listView.setFloatViewManager(floatManager);
        listView.setOnTouchListener(floatManager);
    }

    /**
     * Null only before initList has created the adapter.
     */
    final List<CardCell> getCards() {
        return (cardAdapter != null) ? cardAdapter.getCards() : null;
    }

    /**
     * Chooses the no-device hint text. When scenes are still present it asks the user to add
     * devices again; otherwise it asks them to add a device.
     */
    private void updateNoBindHint() {
        int sceneCount = getSceneCount();
        if (sceneCount > 0) {
            addDeviceText.setText("所有设备都已解绑，请点击右上角");
            addDeviceText2.setText("重新添加");
        } else {
            addDeviceText.setText("点击右上角");
            addDeviceText2.setText("添加设备");
        }
    }

    /**
     * Collects the feed ids of the cards currently on screen and asks DeviceDetailService for
     * their snapshot. It does nothing when there is no list, no adapter or no cards.
     */
    final void refreshSnapshot() {
        if (null == listView || null == cardAdapter) {
            return;
        }
        if (cardAdapter.getCount() > 0) {
            try {
                ArrayList<String> feedIds = new ArrayList<String>();
                int firstPosition = listView.getFirstVisiblePosition();
                int lastPosition = listView.getLastVisiblePosition();
                JdLog.logAndPersist(tag, "firstPosition = " + firstPosition + " lastPosition = " + lastPosition);
                // Visible positions are inclusive: first 2 and last 5 give a total of 4, covering
                // positions 2, 3, 4 and 5. Positions include any header views, and the instanceof
                // check below skips items that are not cards.
                int total = lastPosition - firstPosition + 1;
                for(int i = 0; i < total; i++) {
                    int pos = firstPosition + i;
                    Object elem = listView.getItemAtPosition(pos);
                    if (elem instanceof CardCell) {
                        CardCell card = (CardCell) elem;
                        if (!StringChecker.isBlank(card.getFeed_id())) {
                            feedIds.add(card.getFeed_id());
                        }
                    }
                }
                // No Intent is sent when no visible card has a feed id.
                if (!feedIds.isEmpty()) {
                    Intent intent = new Intent();
                    intent.setClass(activity, DeviceDetailService.class);
                    intent.setAction("com.jd.smart.action.home_snapshot");
                    intent.putExtra("feed_ids", feedIds);
                    activity.startService(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the adapter's whole current order, not just the moved pair. DropListener has already
     * moved the card locally, so the ids go out in their new order. The response handler receives
     * both positions.
     */
    void reorderCards(int from, int to) {
        String url = "https://api.home-hub.example/c/service/orderByCards";

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("cards", cardIdsJson());
        StringEntity entity = HttpUtils.buildEntity(params);
        OrderByCardsHandler handler = new OrderByCardsHandler(this, to, from);
        HttpUtils.post(url, entity, handler);
    }

    /**
     * Picks the detail screen by card kind, in this order: card type 101 opens the scene detail;
     * otherwise a BLE protocol of "2.0" opens the BLE page; otherwise a non-empty stream type list
     * opens the health page; otherwise the video or model page is chosen by cid.
     */
    private void openCard(CardCell card) {
        if (101 == card.getCard_type()) {
            Intent intent = new Intent(activity, SceneDeviceDetailUI.class);
            intent.putExtra("id", card.getScene_id());
            intent.putExtra("name", card.getCard_name());
            intent.putExtra("main", true);
            fragment.startPageForward(intent);
        } else {
            MobJaAgentProxy.onEvent(activity,"weilian_201607053|11",card.getProduct_uuid());

            if ("2.0".equals(card.getBle_protocol())) {
                Intent intent = new Intent();
                intent.setClass(activity, BleDetailActivity.class);
                intent.putExtra("feed_id", card.getFeed_id());
                intent.putExtra("device_ble", card.getDeviceId_ble());
                intent.putExtra("ble_protocol", card.getBle_protocol());
                fragment.startPageForward(intent);
            } else if(card.getStream_type_list() != null && card.getStream_type_list().length > 0){
                // The health page gets a new DevDetailModel copied field by field from the card,
                // not the card itself.
                DevDetailModel devDetlaModel = new DevDetailModel();
                devDetlaModel.setFeed_id(card.getFeed_id());
                devDetlaModel.setDevice_name(card.getCard_name());
                devDetlaModel.setDevice_id(card.getDevice_id());
                devDetlaModel.setP_img_url(card.getP_img_url());
                devDetlaModel.setProduct_id(card.getProduct_id());
                devDetlaModel.setProduct_uuid(card.getProduct_uuid());
                devDetlaModel.setBle_protocol(card.getBle_protocol());
                devDetlaModel.setDeviceId_ble(card.getDeviceId_ble());
                devDetlaModel.setStream_type_list(card.getStream_type_list());
                HealthDetailsActivity.start(activity, devDetlaModel);
            } else {
                // restart the device service
                if (DeviceService.authRequired) {
                    Intent serviceIntent = new Intent();
                    serviceIntent.setClass(activity, DeviceService.class);
                    serviceIntent.setAction("restart_service");
                    activity.startService(serviceIntent);
                }

                String cid = card.getCid();
                // Only cid "105001" goes to the video player. Every other cid falls through to the
                // model detail page; both pages receive the image url and the feed id.
                if ("105001".equals(cid)) {
                    Intent intent = new Intent();
                    intent.setClass(activity, VideoPlayerActivity.class);
                    intent.putExtra("url", card.getP_img_url());
                    intent.putExtra("title", card.getCard_name());
                    intent.putExtra("feed_id", card.getFeed_id());
                    fragment.startPageForward(intent);
                } else {
                    Intent intent = new Intent(activity, ModelDetailActivity.class);
                    intent.putExtra("url", card.getP_img_url());
                    intent.putExtra("feed_id", card.getFeed_id());
                    fragment.startPageForward(intent);
                }
            }
        }
    }

    /**
     * Prunes the badge counts against the new list before handing the list to the adapter. A null
     * list reaches the adapter unchanged.
     */
    private void updateCards(List<CardCell> cards) {
        filterCardsByScene(cards);
        if (cardAdapter != null) {
            cardAdapter.setCards(cards);
        }
    }

    /**
     * Keeps only the badge entries whose key is "scene_id" or equals some card's scene id, then
     * replaces the adapter's counts. For example, counts {a:2, b:1} with cards whose scene ids are
     * [a] give {a:2}. Nothing changes when either the cards or the counts are null.
     */
    private void filterCardsByScene(List<CardCell> cards) {
        HashMap<String, Integer> badgeCounts = getBadgeCounts();
        if (cards != null && badgeCounts != null) {
            HashMap<String, Integer> newCounts = new HashMap<String, Integer>();
            Set<String> keys = badgeCounts.keySet();
            for (String key : keys) {
                for (CardCell card : cards) {
                    if ("scene_id".equals(key) || key.equals(card.getScene_id())) {
                        newCounts.put(key, badgeCounts.get(key));
                    }
                }
            }
            setBadgeCounts(newCounts);
        }
    }

    /**
     * A request to show is overridden by the stored preference, which defaults to true and becomes
     * false once the guide is dismissed. A request to hide always hides.
     */
    void setGuideVisible(boolean visible) {
        if (visible) {
            visible = PreferenceUtil.getValue(activity, "guide_home_card", "isShowGuide", true);
        }
        if (visible) {
            guideLayout.setVisibility(View.VISIBLE);
            fragment.setTitleBarBackground(R.color.guide_bg);
            // lock the drawer closed
            drawerLayout.setDrawerLockMode(1);
        } else {
            guideLayout.setVisibility(View.GONE);
            fragment.setTitleBarBackground(R.color.titile_bar_bg);
            // unlock the drawer
            drawerLayout.setDrawerLockMode(0);
        }
    }

    @Override
    public void onClick(View view) {
        // While cards are being edited, any click only leaves edit mode and is otherwise ignored.
        if (isEditMode()) {
            exitEditMode();
            return;
        }

        switch (view.getId()) {
            case R.id.iv_left:
                if (isLeftDrawerOpen()) {
                    closeLeftDrawer();
                } else {
                    openLeftDrawer();
                }
                MobJaAgentProxy.onEvent(activity,"weilian_201607053|1");
                break;
            case R.id.iv_right:
                fragment.startActivityIfLoggedIn(activity, CaptureActivity.class);
                MobJaAgentProxy.onEvent(activity,"weilian_201607053|5");
                break;
            case R.id.iv_right2:
                fragment.startActivityIfLoggedIn(activity, MsgCenterUI.class);
                // reset message flag
                setMsgDotVisible(false);
                MobJaAgentProxy.onEvent(activity, "weilian_201607053|2");
                break;
            case R.id.iv_guide_know:
                setGuideVisible(false);
                // Storing false stops later setGuideVisible(true) calls from showing the guide
                // again.
                PreferenceUtil.putValue(activity, "guide_home_card", "isShowGuide", false);
                break;
            case R.id.iv_msg_close:
                // A count of zero hides the unread banner; the message dot is left as it is.
                setMsgCount(0);
                MobJaAgentProxy.onEvent(activity, "weilian_201607053|4");
                break;
            case R.id.tv_msg_check:
                fragment.startActivityIfLoggedIn(activity, MsgCenterUI.class);
                // reset message flag
                setMsgDotVisible(false);
                setMsgCount(0);
                MobJaAgentProxy.onEvent(activity,"weilian_201607053|3");
                break;
            case R.id.iv_advert_close:
                advertImage.setVisibility(View.GONE);
                advertCloseButton.setVisibility(View.GONE);
                advertLayout.setVisibility(View.GONE);
                break;
            case R.id.tv_recommend_mall:
                String buy_url = null;
                // When the first promotion has a url that is not blank, the shop page opens with
                // that url; otherwise the generic shop page opens.
                if(null != navigation && !navigation.getPromotions().isEmpty()){
                    buy_url = navigation.getPromotions().get(0).getUrl();
                }
                if(!StringChecker.isBlank(buy_url)){
                    Intent buyIntent = new Intent(activity, SmartShopActivity.class);
                    buyIntent.putExtra("buy_url", buy_url);
                    fragment.startPageForward(buyIntent);
                } else {
                    // open the mall page
                    Intent i = new Intent(activity, SmartShop2Activity.class);
                    fragment.startPageForward(i);
                }

                MobJaAgentProxy.onEvent(activity, "weilian_201607053|8");
                break;
            case R.id.tv_know_app:
                Intent knowIntent = new Intent(activity, KnowSmartActivity.class);
                fragment.startPageForward(knowIntent);

                MobJaAgentProxy.onEvent(activity, "weilian_201607053|7");
                break;

            default:
                break;
        }

    }

    /**
     * Opens the clicked card or recommended item
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        JdLog.logAndPersist(tag, "onItemClick position = " + position );
        if (isEditMode()) {
            exitEditMode();
            return;
        }

        // Three lists share this listener, so the parent tells whether a card or a recommended
        // product was tapped.
        if (parent == listView) {
            // getItemAtPosition takes the raw list position, headers included, so no offset is
            // needed here before the cast to CardCell.
            Object cardObject = parent.getItemAtPosition(position);
            if (null != cardObject) {
                CardCell card = (CardCell) cardObject;
                openCard(card);
            }
        } else if (parent == skuListView) {
            if (null != skuAdapter) {
                // The position indexes the adapter's sku list directly. Only a url that is not
                // blank opens the shop, and analytics events are sent only for the first two
                // positions.
                SkuModel sku = skuAdapter.getSkus().get(position);
                String buy_url = sku.getUrl();
                if(!StringChecker.isBlank(buy_url)){
                    Intent buyIntent = new Intent(activity, SmartShopActivity.class);
                    buyIntent.putExtra("buy_url", buy_url);
                    fragment.startPageForward(buyIntent);
                }

                if(0 == position) {
                    MobJaAgentProxy.onEvent(activity, "weilian_201607053|9");
                } else if(1 == position) {
                    MobJaAgentProxy.onEvent(activity, "weilian_201607053|10");
                }
            }
        } else if (parent == skuListView2) {
            if (null != skuAdapter2) {
                SkuModel sku = skuAdapter2.getSkus().get(position);
                String buy_url = sku.getUrl();
                if(!StringChecker.isBlank(buy_url)){
                    Intent buyIntent = new Intent(activity, SmartShopActivity.class);
                    buyIntent.putExtra("buy_url", buy_url);
                    fragment.startPageForward(buyIntent);
                }

                if(0 == position) {
                    MobJaAgentProxy.onEvent(activity, "weilian_201607053|9");
                } else if(1 == position) {
                    MobJaAgentProxy.onEvent(activity, "weilian_201607053|10");
                }
            }
        }


    }

    /**
     * Enter edit mode
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        JdLog.logAndPersist(tag, "onItemLongClick position = " + position);
        if (parent == listView) {
            listView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            // Long-press positions count header views, but the adapter and the drag code use
            // adapter indices. With one header, position 3 becomes index 2.
            int newPosition = position - listView.getHeaderViewsCount();
            cardAdapter.setEditPosition(newPosition);
            listView.setDragEnabled(true);
            listView.setDragPosition(newPosition);
        }
        // Returning true consumes the long press for every list, so no item click follows it.
        return true;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        JdLog.logAndPersist(tag, "onScrollStateChanged scrollState = " + scrollState);
        // When scrolling stops, any pending refresh is removed before a new one is posted at once.
        // Every post in this class removes the pending message first, so at most one refresh waits
        // in the queue.
        if (AbsListView.OnScrollListener.SCROLL_STATE_IDLE == scrollState) {
            handler.removeMessages(MSG_REFRESH);
            handler.sendEmptyMessageDelayed(MSG_REFRESH, 0);
        }
    }

    /**
     * Overwrites the cached card model, stored under the list-cards url as its key, with the
     * adapter's current cards so a reorder or removal is kept. It does nothing when no cached
     * model exists.
     */
    final void uploadCards() {
        CardModel cardModel = (CardModel) loadSerializable("https://api.home-hub.example/c/service/listCards");
        if (cardModel != null) {
            cardModel.setCards(getCards());
            saveSerializable(cardModel, "https://api.home-hub.example/c/service/listCards");
        }
    }

    /**
     * Asks DeviceDetailService to fetch all devices, leaves edit mode, ends the pull-to-refresh
     * animation, and schedules a snapshot of the visible cards one second later.
     */
    final void refreshAll() {
        Intent intent = new Intent();
        intent.setClass(activity, DeviceDetailService.class);
        intent.setAction("com.jd.smart.action.find_all");
        activity.startService(intent);
        if (isEditMode()) {
            exitEditMode();
        }
        if (pullToRefreshList != null) {
            pullToRefreshList.onRefreshComplete();
        }
        handler.removeMessages(MSG_REFRESH);
        handler.sendEmptyMessageDelayed(MSG_REFRESH, 1000);
    }

    /**
     * Builds the "cards" parameter with Arrays.toString over the ids in list order, so ids 3, 7
     * and 12 give "[3, 7, 12]". Returns null when the adapter has no cards. It reads cardAdapter
     * without a null check, so initList must have run first.
     */
    private String cardIdsJson() {
        List<CardCell> cards = cardAdapter.getCards();
        String reuslt = null;
        if (cards != null && !cards.isEmpty()) {
            int len = cards.size();
            int[] ids = new int[len];
            for (int i = 0; i < len; i++) {
                ids[i] = cards.get(i).getCard_id();
            }
            reuslt = Arrays.toString(ids);
        }
        return reuslt;
    }

    /**
     * Asks DeviceService to subscribe to snapshots for every card that has a feed id. No Intent is
     * sent when no card has one.
     */
    final void subscribeSnapshot() {
        ArrayList<String> feedIds = getFeedIds();
        if (feedIds != null && !feedIds.isEmpty()) {
            Intent intent = new Intent();
            intent.setClass(activity, DeviceService.class);
            intent.setAction("batch_sub_snapshot");
            intent.putExtra("feed_id_list", feedIds);
            activity.startService(intent);
        }
    }

    /**
     * Subscribes to scene status topics, one for each card that has a scene id.
     */
    final void subscribeScenes() {
        ArrayList<String> sceneIds = getSceneIds();
        if (sceneIds != null && !sceneIds.isEmpty()) {
            Intent intent = new Intent();
            intent.setClass(activity, DeviceService.class);
            intent.setAction("gsubscribe");
            intent.putExtra("cmd", "scene_status");
            intent.putExtra("topics", sceneIds);
            activity.startService(intent);
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<DragSortListView> refreshView) {
        JdLog.logAndPersist(tag, "*** onPullDownToRefresh");
        // Both pull directions behave the same way: with a network the list is reloaded from the
        // server, and without one only the local refreshAll runs.
        if (NetworkUtils.isNetworkAvailable(activity)) {
            loadCardsFromNet();
        } else {
            refreshAll();
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<DragSortListView> refreshView) {
        JdLog.logAndPersist(tag, "*** onPullUpToRefresh");
        if (NetworkUtils.isNetworkAvailable(activity)) {
            loadCardsFromNet();
        } else {
            refreshAll();
        }
    }

    /**
     * A null model clears the list. In either case the empty-state layouts are recomputed
     * afterwards.
     */
    public void onCardsLoaded(CardModel cardModel) {
        if (null == cardModel) {
            updateCards(null);
        } else {
            updateCards(cardModel.getCards());
        }
        refreshEmptyState();
    }

    /**
     * Null or empty recommendations leave the previous ones showing. The same title and skus feed
     * both recommendation lists, each only when it exists.
     */
    public void onRecommendLoaded(Recommend recommend) {
        if (recommend != null) {
            List<SkuModel> skus = recommend.getSkus();
            if (skus != null && !skus.isEmpty()) {
                if (recommendTitle != null) {
                    recommendTitle.setText(recommend.getTitle());
                }
                if (skuAdapter != null) {
                    skuAdapter.setSkus(skus);
                }
                if (recommendTitle2 != null) {
                    recommendTitle2.setText(recommend.getTitle());
                }
                if (skuAdapter2 != null) {
                    skuAdapter2.setSkus(skus);
                }
            }
        }
    }

    /**
     * Device count and card count are handled separately. With no devices, the add-device hint,
     * the no-device layout and the recommendations show. With no cards, the scroll view replaces
     * the list, and the no-card layout shows only when devices exist. This method needs
     * cardAdapter, so it runs after initList.
     */
    public void refreshEmptyState() {
        int devCount = getDeviceCount();
        if (devCount > 0) {
            addDeviceLayout.setVisibility(View.GONE);
            noDeviceLayout.setVisibility(View.GONE);
            recommendLayout.setVisibility(View.GONE);
        } else {
            updateNoBindHint();
            addDeviceLayout.setVisibility(View.VISIBLE);
            noDeviceLayout.setVisibility(View.VISIBLE);
            recommendLayout.setVisibility(View.VISIBLE);
        }
        // if there is no cards
        if (cardAdapter.getCount() == 0) {
            setGuideVisible(false);
            if (devCount > 0) {
                noCardLayout.setVisibility(View.VISIBLE);
            } else {
                noCardLayout.setVisibility(View.GONE);
            }
            scrollView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            // When cards are present the guide may show, still subject to the stored preference
            // checked in setGuideVisible.
            setGuideVisible(true);
            noCardLayout.setVisibility(View.GONE);
            scrollView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Updates the streams on the first card whose feed id matches. Later duplicates are left
     * alone, and unknown or blank feed ids are ignored.
     */
    public void onStreamUpdated(String feedId, List<Stream> streams) {
        if(StringChecker.isBlank(feedId)){
            return;
        }
        if (cardAdapter != null) {
            List<CardCell> cards = cardAdapter.getCards();
            if (cards == null) {
                return;
            }
            int total = cards.size();
            for (int i = 0; i < total; i++) {
                if (feedId.equals(cards.get(i).getFeed_id())) {
                    cardAdapter.updateStreams(i, streams);
                    break;
                }
            }
        }
    }

    /**
     * Works like onStreamUpdated, but sets the online status and last-update time on the matched
     * card before its streams.
     */
    public void updateStream(String feedId, List<Stream> streams, boolean online, String lastUpdate) {
        if(StringChecker.isBlank(feedId)){
            return;
        }
        if (cardAdapter != null) {
            List<CardCell> cards = cardAdapter.getCards();
            if (cards == null) {
                return;
            }
            int total = cards.size();
            for (int i = 0; i < total; i++) {
                if (feedId.equals(cards.get(i).getFeed_id())) {
                    cardAdapter.updateStatus(i, online, lastUpdate);
                    cardAdapter.updateStreams(i, streams);
                    break;
                }
            }
        }
    }

    public void onSceneResult(String sceneId, String sceneName, String result) {
        if (StringChecker.isBlank(sceneId)) {
            return;
        }
        // Result "1" shows the success banner and "2" shows the failure banner; any other result
        // is ignored.
        if ("1".equals(result)) {
            SlideAnimations.slideIn(sceneStatusLayout, 1000L, 0L);
            sceneStatusText.setText(sceneName + "——场景执行成功");
            sceneStatusIcon.setImageResource(R.drawable.icon_scene_succeed);
        } else if ("2".equals(result)) {
            SlideAnimations.slideIn(sceneStatusLayout, 1000L, 0L);
            sceneStatusText.setText(sceneName + "——场景执行失败");
            sceneStatusIcon.setImageResource(R.drawable.icon_scene_fail);
        }
    }

    public void setBadgeCounts(HashMap<String, Integer> counts) {
        if (cardAdapter != null) {
            cardAdapter.setBadgeCounts(counts);
        }
    }

    public void setMsgDotVisible(boolean visible) {
        if (visible) {
            msgDot.setVisibility(View.VISIBLE);
        } else {
            msgDot.setVisibility(View.GONE);
        }
    }

    /**
     * A positive count shows the banner with the number coloured opaque red (ARGB 0xFFFF5C5C);
     * zero or less hides it.
     */
    public void setMsgCount(int count) {
        if (count > 0) {
            msgRemindLayout.setOnClickListener(this);
            msgRemindLayout.setVisibility(View.VISIBLE);
            String text = String.format(Locale.CHINA, "您有%d个未读的报警消息", count);
            Spannable span = new SpannableString(text);
            String digit = String.valueOf(count);
            // The text template holds no other digits, so indexOf finds the count itself: for 12,
            // the span covers just "12".
            int start = text.indexOf(digit);
            int end = start + digit.length();
            span.setSpan(new ForegroundColorSpan(0xFFFF5C5C), start, end, 0);
            msgWord.setText(span);
        } else {
            msgRemindLayout.setVisibility(View.GONE);
        }
    }

    public HashMap<String, Integer> getBadgeCounts() {
        return (cardAdapter != null) ? cardAdapter.getBadgeCounts() : null;
    }

    /**
     * Checks only the first recommendation list.
     */
    public boolean hasRecommendations() {
        return skuAdapter != null && skuAdapter.getCount() > 0;
    }

    /**
     * Never returns null. Cards with blank feed ids are skipped, so the list may be empty.
     */
    public ArrayList<String> getFeedIds() {
        ArrayList<String> feedIds = new ArrayList<String>();
        if (cardAdapter != null) {
            List<CardCell> cards = cardAdapter.getCards();
            if (cards != null) {
                for (CardCell card : cards) {
                    if (!StringChecker.isBlank(card.getFeed_id())) {
                        feedIds.add(card.getFeed_id());
                    }
                }
            }
        }
        return feedIds;
    }

    public ArrayList<String> getSceneIds() {
        ArrayList<String> sceneIds = new ArrayList<String>();
        if (cardAdapter != null) {
            List<CardCell> cards = cardAdapter.getCards();
            if (cards != null) {
                for (CardCell card : cards) {
                    if (!StringChecker.isBlank(card.getScene_id())) {
                        sceneIds.add(card.getScene_id());
                    }
                }
            }
        }
        return sceneIds;
    }

    /**
     * False when there is no adapter yet.
     */
    public boolean isEditMode() {
        return (cardAdapter != null) ? cardAdapter.isEditMode() : false;
    }

    public void exitEditMode() {
        if (cardAdapter != null) {
            cardAdapter.exitEditMode();
        }
    }

    /**
     * Posts with no request body; ListCardsHandler receives the response.
     */
    public void loadCardsFromNet() {
        HttpUtils.post("https://api.home-hub.example/c/service/listCards", (StringEntity) null,
                (ResponseCallback) new ListCardsHandler(this));
    }

    public void onViewReady() {
    }

    /** Back key: closes the drawer or leaves card editing; false when neither was open. */
    public boolean onBackPressed() {
        if (isLeftDrawerOpen()) {
            closeLeftDrawer();
            return true;
        }
        if (isEditMode()) {
            exitEditMode();
            return true;
        }
        return false;
    }

    public boolean hasNavigation() {
        return navigation != null;
    }

    /**
     * Mirrors subscribeSnapshot, sending the batch unsubscribe for the same feed ids.
     */
    public void unsubscribeSnapshot() {
        ArrayList<String> feedIds = getFeedIds();
        if (feedIds != null && !feedIds.isEmpty()) {
            Intent intent = new Intent();
            intent.setClass(activity, DeviceService.class);
            intent.setAction("batch_unsub_snapshot");
            intent.putExtra("feed_id_list", feedIds);
            activity.startService(intent);
        }
    }
}
