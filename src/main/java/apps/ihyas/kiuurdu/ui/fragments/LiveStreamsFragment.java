/*
 * Shows live streams in a two-column grid loaded by a single request with no paging, and opens the
 * player for a tapped stream. onCreateView builds the grid, then init_pullrefresh shows the
 * spinner and calls fetchData, which the pull gesture also calls. fetchData checks the activity
 * and the connection, posts the app version and an optional email, and either fills the adapter
 * from the reply or shows the no-data message. The last parsed list stays in livestreamsList and
 * is handed to the player as the playlist.
 */
package apps.ihyas.kiuurdu.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apps.ihyas.kiuurdu.App;
import apps.ihyas.kiuurdu.R;
import apps.ihyas.kiuurdu.api.NetworkService;
import apps.ihyas.kiuurdu.api.StringApiClient;
import apps.ihyas.kiuurdu.db.PreferenceSettings;
import apps.ihyas.kiuurdu.interfaces.LiveStreamsClickListener;
import apps.ihyas.kiuurdu.libs.pullrefresh.PullRefreshLayout;
import apps.ihyas.kiuurdu.pojo.Livestreams;
import apps.ihyas.kiuurdu.ui.activities.LiveStreamsPlayer;
import apps.ihyas.kiuurdu.ui.adapters.LivestreamsFragmentAdapter;
import apps.ihyas.kiuurdu.utils.JsonParser;
import apps.ihyas.kiuurdu.utils.NetworkUtil;
import apps.ihyas.kiuurdu.utils.Utility;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LiveStreamsFragment extends Fragment implements View.OnClickListener, LiveStreamsClickListener {
    private View view;
    private PullRefreshLayout pullRefreshLayout;
    private LivestreamsFragmentAdapter livestreamsFragmentAdapter;
    /**
     * Replaced by each ok reply before its emptiness is checked, and sent whole to the player.
     */
    private List<Livestreams> livestreamsList = new ArrayList<>();

    public static LiveStreamsFragment newInstance() {
        return new LiveStreamsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.categories_fragment, container, false);
        init_view();
        init_pullrefresh();
        return view;
    }

    private void init_pullrefresh() {
        pullRefreshLayout = view.findViewById(R.id.pullRefreshLayout);
        int[] colorScheme = this.getResources().getIntArray(R.array.refresh_color_scheme);
        pullRefreshLayout.setRefreshStyle();
        pullRefreshLayout.setColorSchemeColors(colorScheme);
        pullRefreshLayout.setOnRefreshListener(() -> {
            this.fetchData();
        });
        // The spinner is shown before the first fetch so that the reply or setErrorView has one to
        // stop.
        pullRefreshLayout.setRefreshing(true);
        fetchData();
    }


    /**
     * The adapter gives each position's span, so it decides whether a row takes one or both of the
     * two columns.
     */
    private void init_view() {
        RecyclerView recyclerView = view.findViewById(R.id.categories);
        livestreamsFragmentAdapter = new LivestreamsFragmentAdapter(this);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return livestreamsFragmentAdapter.getSpanCount(position);
            }
        });

        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(livestreamsFragmentAdapter);
    }


    @Override
    public void onClick(View view) {
    }


    /**
     * Without an activity there is no context for the client, so nothing happens. Without a
     * connection the no-data message appears and no request is sent.
     */
    private void fetchData() {
        if (getActivity() == null) return;
        if (!NetworkUtil.hasConnection(getActivity())) {
            setErrorView();
            return;
        }
        try {
            JSONObject requestObjects = new JSONObject();
            requestObjects.put("version", PreferenceSettings.getAppVersion());
            if (PreferenceSettings.getUserData() != null)
                requestObjects.put("email", PreferenceSettings.getUserData().getEmail());
            String request_body = requestObjects.toString();
            Log.e("requestBody", request_body);
            Call<String> service_call = StringApiClient.createHttpServiceWithToken(NetworkService.class, this.getActivity()).fetch_livestreams(request_body);
            service_call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    Log.e("response", String.valueOf(response.body()));
                    // The spinner is stopped first, so every reply path ends it, empty and
                    // malformed replies included.
                    pullRefreshLayout.setRefreshing(false);
                    if (response.body() == null) {
                        setErrorView();
                        return;
                    }
                    try {
                        JSONObject jsonobj = new JSONObject(response.body());
                        String status = jsonobj.getString("status");
                        if (status.equalsIgnoreCase("ok")) {
                            livestreamsList = JsonParser.getLiveStreams(jsonobj.getJSONArray("livestreams"));
                            // A null or empty list and a non-ok status both lead to the no-data
                            // message.
                            if (livestreamsList == null || livestreamsList.size() == 0) {
                                livestreamsFragmentAdapter.setInfo(App.getContext().getString(R.string.no_data));
                            } else {
                                livestreamsFragmentAdapter.setAdapter(livestreamsList);
                            }
                        } else {
                            livestreamsFragmentAdapter.setInfo(App.getContext().getString(R.string.no_data));
                        }
                    } catch (JSONException e) {
                        // Malformed JSON or a missing key also ends in the no-data message.
                        Log.d("json parse Error", e.toString());
                        livestreamsFragmentAdapter.setInfo(App.getContext().getString(R.string.no_data));
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    Log.e("error", String.valueOf(t.getMessage()));
                    // Network failures go through setErrorView, which also stops the spinner.
                    setErrorView();
                }
            });
        } catch (JSONException e) {
            Log.e("parse error", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * After onDetach this leaves the spinner and adapter as they are. Before onStart, when the
     * first fetch from onCreateView finds no connection, it already shows the message.
     */
    private void setErrorView() {
        if (getActivity() == null)
            return;
        pullRefreshLayout.setRefreshing(false);
        livestreamsFragmentAdapter.setInfo(App.getContext().getString(R.string.no_data));
    }

    @Override
    public void OnItemClick(Livestreams livestreams) {
        if (new Utility(getActivity()).requiresUserSubscription(livestreams)) {
            new Utility(getActivity()).show_play_subscribe_alert("livetv");
        } else if (new Utility(getActivity()).isUserBlocked()) {
            return;
        } else {
            Intent i = new Intent(getActivity(), LiveStreamsPlayer.class);
            Gson gson = new Gson();
            String liveStream = gson.toJson(livestreams);
            String liveJson = gson.toJson(livestreamsList);
            i.putExtra("livestreams", liveStream);
            i.putExtra("playlists", liveJson);
            startActivity(i);
        }
    }
}
