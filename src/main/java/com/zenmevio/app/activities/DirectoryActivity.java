/*
 * Shows a list of people fetched from the server's directory endpoint, using the query string
 * passed in the intent, and lets the member pick a person and then either their profile or a
 * message. onCreate requests the list, fills the ListView with each user's name and keeps the JSON
 * array so a tapped row can be matched to its user. showChoice writes the pick to the static
 * fields and to MainActivity's static flags, then finishes. MainActivity acts on those flags once
 * it is back in front.
 */
package com.zenmevio.app.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.zenmevio.app.R;
import com.zenmevio.app.operations.HBResponseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import cz.msebera.android.httpclient.Header;

public class DirectoryActivity extends AppCompatActivity {

    private String TAG = "DirectoryActivity";

    /**
     * -1 means no profile was picked. onCreate resets it on every opening so an earlier pick
     * cannot carry over, and the dialog also falls back to -1 when the user has no id.
     */
    public static int UserID = -1;
    /**
     * Static, so the directory's query outlives this activity and the same list can be opened
     * again later.
     */
    public static String params;
    public static String ConversationPATH;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_directory);
        final ListView listView = findViewById(R.id.directory_list);

        params = getIntent().getStringExtra("params");
        String networkHost = getIntent().getStringExtra("NetworkHost");
        UserID = -1;

        Log.i(TAG, "onCreate : NetworkHost = " + networkHost + " ; params = " + params);

        AsyncHttpClient client = HBResponseHandler.client(this);
        // The query string is appended raw, so "city=Paris" gives ".../v1/directory?city=Paris",
        // and the host is sent as a separate network parameter.
        client.get(getResources().getString(R.string.hb_api_endpoint) + "/v1/directory?" + params, new RequestParams("network", networkHost), new HBResponseHandler(TAG) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // Final so the click listener can read it later. Names are added in array
                    // order, so row i is users[i].
                    final JSONArray users = response.getJSONArray("users");
                    List<String> names = new ArrayList<>();
                    for (int i = 0; i < users.length(); i++) {
                        names.add(users.getJSONObject(i).getString("name"));
                    }
                    Log.i(TAG, "onSuccess : users = " + names);

                    listView.setAdapter(new ArrayAdapter<>(DirectoryActivity.this, android.R.layout.simple_list_item_1, names));
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            showChoice(users.optJSONObject(position));
                        }
                    });
                } catch (JSONException e) {
                    // A missing users array, or an entry without a name, throws before the adapter
                    // is set, so the list stays empty.
                    Log.e(TAG, "onSuccess : " + e.getMessage());
                }
            }
        });
    }

    private void showChoice(final JSONObject user) {
        new AlertDialog.Builder(this)
                .setItems(new CharSequence[]{getString(R.string.hb_directory_profile), getString(R.string.hb_directory_message)}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 0 and 1 follow the order of the two items given to setItems: profile,
                        // then message.
                        if (which == 0) {
                            UserID = user.optInt("id", -1);
                            MainActivity.Go_To_User_profile = true;
                        } else {
                            ConversationPATH = user.optString("conversation_path");
                            MainActivity.SendMessage = true;
                        }
                        Log.i(TAG, "showChoice : UserID = " + UserID + " ; ConversationPATH = " + ConversationPATH);

                        // Set for both choices. finish() hands control back to MainActivity, which
                        // reads the flags and the static fields.
                        MainActivity.isEventFromDirectory = true;
                        finish();
                    }
                })
                .show();
    }
}
