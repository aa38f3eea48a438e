/*
 * Lists cities in a three-column grid under up to three titled sections: current location, hot
 * areas and other areas. onCreate copies the city list from CityIconManager, drops the city that
 * matches the located province and city, and moves hot entries into their own list. GridAdapter
 * then flattens titles and cities into one list, where a String marks a title that spans the full
 * row. Tapping a grid cell saves that city as JSON in preferences, posts a ChangeCityIconBean on
 * the event bus and closes the screen, while onCityClicked opens a two-column feed for the city.
 */
package com.bralefen.main.exploretag.nearby;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.engine.utils.JSONUtils;
import com.bralefen.R;
import com.bralefen.base.BaseActivity;
import com.bralefen.location.Location;
import com.bralefen.main.feed.FeedViewHolder;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.topic.twocoloum.TwoColumnFeedActivity;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.views.TopBarView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AllCityActivity extends BaseActivity implements CityIconGridView.Listener{
    private LayoutInflater inflater;

    public static final int NONE_VALUE = Integer.MIN_VALUE;

    private TopBarView topBar;

    private GridView gridView;

    private static final int QUARTER_WIDTH = DisplayUtils.getScreenWidth() / 4;
    private CityIconManager.CityIconBean currentCity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_city);
        topBar = (TopBarView) findViewById(R.id.top_bar);
        topBar.titleView.setText(StringUtils.getString(R.string.exploretag_all_areas));
        inflater = LayoutInflater.from(this);

        // With no intent, currentCity stays null and the adapter adds no current-location section.
        if (getIntent() != null) {
            currentCity = findCurrentCity();
        }

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        final GridLayoutManager layoutManager = new GridLayoutManager(this, 3);

        List<CityIconManager.CityIconBean> allCities = CityIconManager.getInstance().getCityIcons();
        // Works on a copy, so removing entries below leaves the manager's own list unchanged.
        List<CityIconManager.CityIconBean> otherCities = new ArrayList<>( allCities);
        List<CityIconManager.CityIconBean> hotCities = new ArrayList<>();
        Iterator<CityIconManager.CityIconBean>iterator = otherCities.iterator();
        while (iterator.hasNext()){
            CityIconManager.CityIconBean bean = iterator.next();
            // The located city is removed by name before the hot check, so it appears only in the
            // current-location section even when it is marked hot.
            if(currentCity != null && currentCity.name != null && currentCity.name.equals(bean.name)){
                iterator.remove();
                continue;
            }

            if(bean.is_hot){
                hotCities.add(bean);
                iterator.remove();
            }
        }

        final GridAdapter adapter = new GridAdapter(currentCity, hotCities, otherCities);


        // Titles take all three spans so each section starts on a new row, and cities take one
        // span each.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int type = adapter.getItemViewType(position);
                if (type == GridAdapter.TYPE_TITLE) {
                    return 3;
                }
                return 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new ItemDecoration(adapter,layoutManager));

    }
    /**
     * Spaces city cells by column: the left column gets 14dp on its right, the middle column 7dp
     * on both sides and the right column 14dp on its left, so each gap between neighbouring cells
     * is 21dp. Title rows get no offsets.
     */
    public class ItemDecoration extends RecyclerView.ItemDecoration{

        private GridAdapter adapter;
        GridLayoutManager layoutManager;

        public ItemDecoration(GridAdapter adapter, GridLayoutManager layoutManager) {
            this.adapter = adapter;
            this.layoutManager = layoutManager;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            int type = adapter.getItemViewType(position);
            if(type == GridAdapter.TYPE_CITY){
                    GridLayoutManager.SpanSizeLookup spanSizeLookup = layoutManager.getSpanSizeLookup();
                    // The span index is the column within the row and restarts after each
                    // full-width title, so the first city after a title is always at index 0.
                    int index = spanSizeLookup.getSpanIndex(position, layoutManager.getSpanCount());

                if(index == 0){
                    outRect.right = DisplayUtils.dpToPx(14f);
                }else if(index == 1){
                    outRect.left =  outRect.right = DisplayUtils.dpToPx(7f);
                }else if(index == 2){
                    outRect.left = DisplayUtils.dpToPx(14f);
                }
            }
        }
    }

    private CityIconManager.CityIconBean findCurrentCity(){
        // The lookup key is the province and city names joined with no separator.
        String currentCityName = Location.getProvince() + Location.getCity();
        return CityIconManager.getInstance().findCityIcon(currentCityName);
    }

    @Override
    public void onCityClicked(CityIconManager.CityIconBean icon, View view) {
        String city = icon.title;
        String cityCode = icon.name;
        EventAgentWrapper.onEvent(this,"local_city_enter", "city", city);
        Intent intent = new Intent(this, TwoColumnFeedActivity.class);
        intent.putExtra("feedName", cityCode);
        intent.putExtra("feedTitle", city);
        startActivity(intent);
    }

    /**
     * Holds one flat items list that mixes section titles (Strings) with CityIconBean entries, and
     * position, view type and span size all come from that list.
     */
    class GridAdapter extends RecyclerView.Adapter{

        public static final int TYPE_TITLE = 1;
        public static final int TYPE_CITY = 2;

        private  CityIconManager.CityIconBean currentCity;
        private List<CityIconManager.CityIconBean> hotCities = new ArrayList<>();
        private List<CityIconManager.CityIconBean> otherCities = new ArrayList<>();
        private List items = new ArrayList();

        public GridAdapter(CityIconManager.CityIconBean currentCity, List<CityIconManager.CityIconBean> hotCities, List<CityIconManager.CityIconBean> otherCities) {
            this.currentCity = currentCity;
            this.hotCities = hotCities;
            this.otherCities = otherCities;

            // A section and its title are added only when the section has content. Example: a
            // current city, two hot cities and four other cities give ten items: title, current,
            // title, two hot, title, four others.
            if(currentCity != null) {
                items.add(StringUtils.getString(R.string.exploretag_cur_location));
                items.add(currentCity);
            }

            if(hotCities!=null && hotCities.size() > 0){
                items.add(StringUtils.getString(R.string.exploretag_hot_areas));
                items.addAll(hotCities);
            }

            if(otherCities!=null && otherCities.size() > 0){
                items.add(StringUtils.getString(R.string.exploretag_other_areas));
                items.addAll(otherCities);
            }
        }

        public FeedViewHolder createHolder(ViewGroup parent, int viewType) {

            View v = null;
            switch (viewType) {
                case TYPE_TITLE:
                    v = LayoutInflater.from(AllCityActivity.this).inflate(R.layout.city_title, parent, false);

                    break;
                case TYPE_CITY:
                    v = LayoutInflater.from(AllCityActivity.this).inflate(R.layout.city_grid_view, parent, false);
                    // Only city cells get this click listener; title rows do not.
                    v.setOnClickListener(clickListener);
                    break;
            }


            return new FeedViewHolder(v);
        }

        View.OnClickListener clickListener = new View.OnClickListener(){

            @Override
            public void onClick(View v) {

                // The bean comes from the tag that bindHolder sets on each city layout, and a view
                // with no tag does nothing.
                CityIconManager.CityIconBean bean = (CityIconManager.CityIconBean)v.getTag();
                if(bean != null){

                    String city = bean.title;
                    String cityCode = bean.name;
                    EventAgentWrapper.onEvent(AllCityActivity.this,"local_city_enter", "city", city);

                    // Stores the chosen city as JSON built from bean.toMap() and marks a city as
                    // selected, then posts the change and closes this screen.
                    String beanJsonStr = JSONUtils.toJson(bean.toMap());
                    PreferenceManagerLite.setCitySelected(true);
                    PreferenceManager.putString("select_city_preference_key", beanJsonStr);

                    CityIconManager.ChangeCityIconBean cBean = new CityIconManager.ChangeCityIconBean(bean);
                    EventBusManager.getInstance().getBus().post(cBean);

                    finish();
                }
            }
        };

        public void bindHolder(FeedViewHolder holder, int position) {

            int type = getItemViewType(position);
            switch (type) {
                case TYPE_TITLE:
                    // Casts the inflated root straight to TextView, so the root of the city_title
                    // layout must be a TextView.
                    TextView title = (TextView) holder.itemView;
                    title.setText((String)items.get(position));
                    break;
                case TYPE_CITY:
                    RelativeLayout cityLayout = (RelativeLayout)holder.itemView;
                    TextView cityNameTextView = (TextView)cityLayout.findViewById(R.id.city_text);
                    ImageView gpsLoationIcon = (ImageView)cityLayout.findViewById(R.id.location_gps_icon);

                    CityIconManager.CityIconBean bean = (CityIconManager.CityIconBean)items.get(position);

                    cityLayout.setTag(bean);
                    cityNameTextView.setText(bean.title);
                    // This is a reference comparison: only the bean instance passed in as
                    // currentCity shows the GPS icon. Other cells hide it so that recycled views
                    // do not keep it.
                    if(bean == currentCity){
                        gpsLoationIcon.setVisibility(View.VISIBLE);
                    }else{
                        gpsLoationIcon.setVisibility(View.GONE);
                    }

                    break;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            bindHolder((FeedViewHolder) viewHolder, i);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return createHolder(viewGroup, i);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {

            // Any String entry is a title, and every other entry is treated as a city.
            if (items.get(position) instanceof String) {
                return TYPE_TITLE;
            }else{
                return TYPE_CITY;
           }

        }
    }

}
