package com.evvotra.adapter;

import android.app.Activity;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.evvotra.appdata.PrefsHelper;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlacesAutocompleteAdapter extends ArrayAdapter implements Filterable {

    /**
     * Log tag
     */
    private final String logTag = "Google Places Autocomplete";
    /**
     * API key for getting predicted locations
     */
    private String apiKey = "";
    /**
     * ArrayList to store predictions from api
     */
    private ArrayList<String> predictions;

    /**
     * Initializing the adapter object
     *
     * @param context  context of the activity
     * @param layoutid Layout id of the view inflate
     */
    public PlacesAutocompleteAdapter(Activity context, int layoutid) {
        super(context, layoutid);

        //Fetching the location api key from the app preferences
        apiKey = PrefsHelper.getPref(context, "api_key_auto_complete", "");
    }

    /**
     * Method request to get data from places api
     *
     * @param input Receives keywords to process
     * @return List containing string objects
     */
    private ArrayList<String> fetchPredictions(String input) {

        // Only input with more than two characters after trimming is sent. Shorter input, a
        // malformed URL or an I/O failure all return null.
        if (input.trim().length() > 2) {

            HttpURLConnection conn = null;
            StringBuilder jsonResults = new StringBuilder();

            try {
                StringBuilder sb = new StringBuilder("https://maps.googleapis.com/maps/api/place");
                sb.append("/autocomplete");
                sb.append("/json");
                sb.append("?key=" + apiKey);
                // Results are limited to country code "in". The input is URL-encoded as UTF-8 so
                // spaces and non-ASCII text survive.
                sb.append("&components=country:in");
                sb.append("&input=" + URLEncoder.encode(input, "utf8"));

                URL url = new URL(sb.toString());
                conn = (HttpURLConnection) url.openConnection();

                InputStreamReader in = new InputStreamReader(conn.getInputStream());

                // Load the results into a StringBuilder
                int read;
                char[] buff = new char[1024];
                while ((read = in.read(buff)) != -1) {
                    jsonResults.append(buff, 0, read);
                }

            } catch (MalformedURLException e) {
                return null;
            } catch (IOException e) {
                return null;
            } finally {
                if (conn != null) {
                    // The connection is released on every path, including the early null returns.
                    conn.disconnect();
                }
            }

            ArrayList<String> descriptions = null;
            try {
                // Create a JSON object hierarchy from the results
                JSONObject jsonObj = new JSONObject(jsonResults.toString());
                JSONArray predsJsonArray = jsonObj.getJSONArray("predictions");
                // Extract the descriptions from the results
                descriptions = new ArrayList<String>(predsJsonArray.length());

                if (jsonObj.has("error_message") && jsonObj.has("status")) {
                    if (jsonObj.opt("status").toString().equalsIgnoreCase("OVER_QUERY_LIMIT")) {
                        // After OVER_QUERY_LIMIT the key is cleared and stays cleared for the life
                        // of this adapter.
                        apiKey = "";
                    }
                }

                for (int i = 0; i < predsJsonArray.length(); i++) {
                    descriptions.add(predsJsonArray.getJSONObject(i).getString("description"));
                }
            } catch (JSONException e) {
                // keeps the descriptions parsed before the error
            }
            // This is null if parsing failed before the list was created. Otherwise it holds every
            // description read before any error.
            return descriptions;

        } else {
            return null;
        }
    }

    /**
     * Method to get prediction based on its index/position
     *
     * @param index position of the item
     * @return Prediction object
     */
    public String getPredictionAt(int index) {
        return predictions.get(index);
    }

    @Override
    public int getCount() {
        // The shown list comes from predictions alone, not from ArrayAdapter's own storage;
        // getItem reads the same field.
        return predictions != null ? predictions.size() : 0;
    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Filter runs performFiltering on a worker thread, so the blocking HTTP call stays
                // off the UI thread. The predictions field, which getCount reads on the UI thread,
                // is set only in publishResults on that thread.
                FilterResults filterResults = new FilterResults();
                if (constraint != null) {
                    // Retrieve the autocomplete results.
                    ArrayList<String> found = fetchPredictions(constraint.toString());

                    // Assign the data to the FilterResults
                    filterResults.values = found;
                    filterResults.count = found != null ? found.size() : 0;
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                predictions = (ArrayList<String>) results.values;
                // An empty or missing result calls notifyDataSetInvalidated instead of
                // notifyDataSetChanged.
                if (results != null && results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
        return filter;
    }

    @Override
    public Object getItem(int index) {
        return getPredictionAt(index);
    }

}
