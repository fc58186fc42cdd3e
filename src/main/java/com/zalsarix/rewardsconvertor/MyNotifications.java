/*
 * Fragment that lists the logged-in user's notifications as a timeline. onCreateView reads the
 * user's "number" from "MyPrefs" and, if the device is online, calls loadData. loadData runs an
 * AsyncTask that POSTs form-encoded fields to get_notifications.php on the configured server and
 * returns the body or the sentinel "exception". Back on the UI thread, the task turns a JSON array
 * into TimelineRow items, or shows a single placeholder row for "No Data Found", and binds them to
 * the list view. prefs and rootView are fields shared with the task, so they must be assigned
 * before loadData runs.
 */
package com.zalsarix.rewardsconvertor;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.qap.ctimelineview.TimelineRow;
import org.qap.ctimelineview.TimelineViewAdapter;

public class MyNotifications extends Fragment {

    /**
     * Phone number that identifies the user to the server; it is an empty string when no "number"
     * was saved, and the request is still sent with that value.
     */
    String logged_user;
    View rootView;
    SharedPreferences prefs;
    public static final String MyPREFERENCES ="MyPrefs";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView= inflater.inflate(R.layout.fragment_my_notifications, container, false);

        prefs= getContext().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        logged_user= prefs.getString("number","");

        InternetConnectionDetector internetDetector= new InternetConnectionDetector(getContext());
        try {
            // An exception from the connectivity check or from starting the task is only logged;
            // the view is still returned, with an empty list.
            if(internetDetector.isConnectingToInternet()){
                loadData(logged_user);
            }else{
                Toast.makeText(getContext(),"Internet not working",Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Log.e("Excep My Conversions:","Excep: "+e.getMessage());
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setTitle("My Notifications");
    }

    /**
     * Depends on prefs, which the background thread reads for the server URL, and on rootView,
     * which onPostExecute uses to find the list, so it must be called after onCreateView has set
     * both.
     */
    public void loadData(String number){
        class Get extends AsyncTask<String,Void,String>{
            /**
             * The dialog is not cancelable and is dismissed on both branches of onPostExecute, so
             * it stays up until the request finishes.
             */
            ProgressDialog p;
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                p = new ProgressDialog(getContext());
                p.setCancelable(false);
                p.setMessage("Loading Data...");
                p.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                p.show();
            }

            @Override
            protected String doInBackground(String... param) {
                String nmbr=param[0];
                try {
                    // The file name is appended directly, so a stored "server" value must end with
                    // a slash; with the default it becomes ".../android/get_notifications.php".
                    URL url = new URL(prefs.getString("server", "https://app-backend.example/android/") + "get_notifications.php");
                    JSONObject postDataParams = new JSONObject();
                    postDataParams.put("Check","loadNotifications");
                    postDataParams.put("User",nmbr);

                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setReadTimeout(15000);
                    conn.setConnectTimeout(15000);
                    conn.setRequestMethod("POST");

                    conn.setDoInput(true);
                    conn.setDoOutput(true);

                    OutputStream os = conn.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, "UTF-8"));
                    // Sends a body such as "Check=loadNotifications&User=12345", with pairs in the
                    // JSONObject's key order.
                    writer.write(getPostDataString(postDataParams));

                    writer.flush();
                    writer.close();
                    os.close();

                    // Any status other than 200 is reported to onPostExecute as the same
                    // "exception" sentinel as a thrown error.
                    int responseCode = conn.getResponseCode();
                    if(responseCode == HttpURLConnection.HTTP_OK){
                        BufferedReader in=new BufferedReader(new InputStreamReader(conn.getInputStream()));
                        StringBuffer sb = new StringBuffer("");
                        String line;

                        // readLine drops line breaks, so a multi-line body is joined into one
                        // string; JSON parsing does not need them.
                        while((line = in.readLine()) != null) {
                            sb.append(line);
                        }
                        in.close();
                        return sb.toString();
                    }
                    else{
                        return "exception";
                    }
                } catch (MalformedURLException e) {
                    Log.e("MalformedUrl Ex","Exception "+e.getMessage());
                } catch (JSONException e) {
                    Log.e("JSON Ex","Exception "+e.getMessage());
                } catch (IOException e) {
                    Log.e("IO Ex","Exception "+e.getMessage());
                } catch (Exception e) {
                    Log.e("EXCEPTION Ex","Exception "+e.getMessage());
                }
                // Reached after any caught exception. A server reply of exactly "exception" would
                // be treated the same way.
                return "exception";
            }

            @Override
            protected void onPostExecute(String serverResponse) {
                // The task can finish after the fragment has been detached. Returning here avoids
                // getContext() and getResources() with no host.
                if(!isAdded()) return;
                if(serverResponse.equals("exception")){
                    Toast.makeText(getContext(),"Internet not working or something went wrong. Try again.",Toast.LENGTH_SHORT).show();
                    p.dismiss();
                }
                else{
                    // Surrounding whitespace is removed before comparing with "No Data Found" or
                    // parsing, so a trailing newline or space from the server does not matter.
                    serverResponse=serverResponse.trim();
                    p.dismiss();
                    ArrayList<TimelineRow> myRows = new ArrayList<TimelineRow>();
                    try {
                        // The server's exact "No Data Found" text produces one placeholder row
                        // with id 0 instead of an empty list.
                        if(serverResponse.equals("No Data Found")){
                            TimelineRow row = new TimelineRow(0);
                            row.setTitle("No notifications found.");
                            row.setImage(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
                            row.setBackgroundColor(Color.argb(255,102,255,153));
                            row.setBackgroundSize(60);
                            row.setTitleColor(Color.argb(255,255,0,0));
                            row.setDescriptionColor(Color.argb(255,0,0,255));
                            myRows.add(row);
                        }
                        else {
                            // Otherwise the body must be a JSON array of objects, each with "item"
                            // (shown as the title) and "date" (shown as the description); each
                            // row's id is its index.
                            JSONArray myArray = new JSONArray(serverResponse);
                            for (int i = 0; i < myArray.length(); i++) {
                                JSONObject jsonObjectFinal = myArray.getJSONObject(i);
                                TimelineRow row = new TimelineRow(i);
                                row.setTitle(jsonObjectFinal.getString("item"));
                                row.setDescription(jsonObjectFinal.getString("date"));
                                row.setImage(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
                                row.setBellowLineColor(Color.argb(255, 255, 0, 102));
                                row.setBellowLineSize(6);
                                row.setImageSize(50);
                                row.setBackgroundColor(Color.argb(255, 207, 216, 220));
                                row.setBackgroundSize(60);
                                row.setTitleColor(Color.argb(255,216,67,21));
                                row.setDescriptionColor(Color.argb(255,29,50,71));
                                myRows.add(row);
                            }
                        }
                    } catch (JSONException e) {
                        // Rows built before the failing element are kept and still shown; for
                        // example, if element 2 lacks "date", rows 0 and 1 appear along with this
                        // toast.
                        Toast.makeText(getContext(),"Something went wrong.",Toast.LENGTH_LONG).show();
                    }
                    // A new adapter is set on each load, replacing any earlier list contents.
                    TimelineViewAdapter timelineAdapter=new TimelineViewAdapter(getContext(),0,myRows,false);
                    ListView timelineList=rootView.findViewById(R.id.timeline_listView);
                    timelineList.setAdapter(timelineAdapter);
                }
            }
        }
        new Get().execute(number);
    }

    /**
     * Builds an application/x-www-form-urlencoded body: each key and its value's toString() are
     * URL-encoded as UTF-8 and joined as key=value pairs separated by "&". For example, a space
     * becomes "+". An object with no keys gives "".
     */
    public String getPostDataString(JSONObject params) throws Exception {

        StringBuilder result = new StringBuilder();
        boolean first = true;

        Iterator<String> itr = params.keys();

        while(itr.hasNext()){

            String key= itr.next();
            Object value = params.get(key);

            // The first flag puts "&" only between pairs, never before the first.
            if (first)
                first = false;
            else
                result.append("&");

            result.append(URLEncoder.encode(key, "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(value.toString(), "UTF-8"));
        }
        return result.toString();
    }
}
