/*
 * Shows news items in a two-line list and loads them each time the view is created, using a Volley
 * JsonArrayRequest on the application's queue. The response handler rebuilds mNews, the same list
 * the adapter and the click handler read, then hides the progress bar and shows the empty view if
 * no item arrived. A failed request also hides the progress bar and shows the empty view. A tapped
 * row passes its News object to the host activity.
 */
package kz.norlania.businformator.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import java.util.ArrayList;
import java.util.Locale;

import kz.norlania.businformator.AstanaBusApplication;
import kz.norlania.businformator.R;
import kz.norlania.businformator.model.News;
import kz.norlania.businformator.utils.AstraBusApi;
import kz.norlania.businformator.utils.debug.LLog;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The news list from the app's server; a tap opens the item.
 */
public class NewsFragment extends BaseFragment {
    public static final String TAG = NewsFragment.class.getSimpleName();

    /**
     * Shared by the adapter, the response handler and the click handler, so a position in the list
     * always matches the same position in the adapter.
     */
    private ArrayList<News> mNews = new ArrayList<>();
    private ArrayAdapter<News> mAdapter;
    private View mProgressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LLog.e(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.fragment_news, container, false);
        mProgressBar = view.findViewById(R.id.news_progressbar);
        ListView list = view.findViewById(R.id.news_list);
        mAdapter = new ArrayAdapter<News>(mMainActivity, android.R.layout.simple_list_item_2, android.R.id.text1, mNews) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The base view puts toString into text1; both lines are then overwritten with the
                // item's message and date.
                View row = super.getView(position, convertView, parent);
                ((TextView) row.findViewById(android.R.id.text1)).setText(getItem(position).getMessage());
                ((TextView) row.findViewById(android.R.id.text2)).setText(getItem(position).getDate());
                return row;
            }
        };
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                mMainActivity.showNewsInfoScreen(mNews.get(position));
            }
        });
        sendNewsRequest(view.findViewById(R.id.news_empty_view));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        mMainActivity.showTitle(getString(R.string.news_title));
    }

    private void sendNewsRequest(final View emptyView) {
        // The same locale rule as the schedule and payment point lists: Kazakh goes out as "kz".
        String lang = Locale.getDefault().getLanguage();
        String url = AstraBusApi.MAIN_URL + "news?locale=" + (lang.equalsIgnoreCase("kk") ? "kz" : lang);
        JsonArrayRequest request = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // Cleared first, so a repeated response replaces the items instead of appending
                // duplicates.
                mNews.clear();
                for (int i = 0; i < response.length(); i++) {
                    // A malformed item is skipped on its own, and the rest of the array still
                    // loads.
                    try {
                        mNews.add(News.fromJsonObject(response.getJSONObject(i)));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                mAdapter.notifyDataSetChanged();
                mProgressBar.setVisibility(View.GONE);
                // The empty view shows when nothing parsed, including when the reply is an empty
                // array.
                emptyView.setVisibility(mNews.isEmpty() ? View.VISIBLE : View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LLog.e(TAG, "Error: " + error.getMessage());
                mProgressBar.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
        });
        AstanaBusApplication.getInstance().addToRequestQueue(request);
    }
}
