/*
 * Fragment where a user asks to be paid out their balance. On creation it starts loading an
 * interstitial ad that is shown as soon as it loads, hides every payout control, reads "number"
 * and "country" from "MyPrefs" and, if online, fetches the balance from mybalance.php. The balance
 * reply decides what is revealed: users in "India" with at least 50 get a wallet choice, others
 * with at least 250 get PayPal, and anyone below their threshold gets a message. Tapping submit
 * opens a confirm dialog; Yes checks the wallet choice and id and then posts the request, with
 * half the stored balance, to payoutDetails.php. The balance field is filled by the balance task
 * and read by onClick, so submitting depends on that load having succeeded.
 */
package com.zalsarix.rewardsconvertor;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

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
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class Payout extends Fragment implements View.OnClickListener{

    /**
     * Kept as a field because the confirm dialog checks connectivity again before submitting.
     */
    InternetConnectionDetector internetDetector;
    /**
     * Loaded on creation, after Cancel and after a successful request; the listener shows it
     * whenever a load completes.
     */
    private InterstitialAd interstitialAd;
    private EditText email_paytm;
    private TextView msg;
    private String logged_user,country;
    /**
     * Balance in the server's units, as returned by mybalance.php; the screen shows and submits
     * half of it. It stays 0 until a numeric reply has been parsed.
     */
    private int balance;

    private View rootView;
    private TextView balanceText,selectText,note;

    private Spinner cpayout;
    private Button submitButton;

    SharedPreferences prefs;
    public static final String MyPREFERENCES ="MyPrefs";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView= inflater.inflate(R.layout.fragment_payout, container, false);
        interstitialAd = new InterstitialAd(getActivity(), "YOUR_PLACEMENT_ID");
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
            }

            // Showing the ad from onAdLoaded means each loadAd() call leads to the ad being
            // displayed once it is ready.
            @Override
            public void onAdLoaded(Ad ad) {
                interstitialAd.show();
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        });

        interstitialAd.loadAd();

        balanceText= rootView.findViewById(R.id.balance);
        selectText= rootView.findViewById(R.id.select);
        note= rootView.findViewById(R.id.note);
        msg= rootView.findViewById(R.id.message_payout);
        cpayout= rootView.findViewById(R.id.choosePayout);
        email_paytm= rootView.findViewById(R.id.email_paytm);
        submitButton= rootView.findViewById(R.id.submitPayout);

        // Every payout control starts hidden; the balance task's onPostExecute reveals only the
        // ones that fit the user's country and balance.
        msg.setVisibility(View.INVISIBLE);
        cpayout.setVisibility(View.INVISIBLE);
        email_paytm.setVisibility(View.INVISIBLE);
        selectText.setVisibility(View.INVISIBLE);
        note.setVisibility(View.INVISIBLE);
        submitButton.setVisibility(View.INVISIBLE);

        submitButton.setOnClickListener(this);

        prefs=getContext().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        logged_user= prefs.getString("number","");
        // A missing country is the empty string, which takes the non-India path with its 250
        // threshold.
        country=prefs.getString("country","");

        internetDetector= new InternetConnectionDetector(getContext());
        try {
            if(internetDetector.isConnectingToInternet()){
                getBalance(logged_user,country);
            }else{
                Toast.makeText(getContext(),"Internet not working",Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setTitle("Payout Request");
    }

    /**
     * Posts test, number and cntry to mybalance.php; onPostExecute then uses the same country to
     * choose the payout options.
     */
    public void getBalance(String number,String ctry){
        class Get extends AsyncTask<String,Void,String> {
            ProgressDialog p;
            String num, cntry;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                p = new ProgressDialog(getContext());
                p.setCancelable(false);
                p.setMessage("Getting Balance...");
                p.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                p.show();
            }

            @Override
            protected String doInBackground(String... values) {
                 // Stored in task fields, not locals, because onPostExecute needs cntry after the
                 // background work ends.
                 num = values[0];
                 cntry = values[1];
                try {
                    URL url = new URL(prefs.getString("server", "https://app-backend.example/android/") + "mybalance.php");
                    JSONObject postDataParams = new JSONObject();
                    postDataParams.put("test","loadBalance");
                    postDataParams.put("number",num);
                    postDataParams.put("cntry",cntry);

                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setReadTimeout(15000);
                    conn.setConnectTimeout(15000);
                    conn.setRequestMethod("POST");

                    conn.setDoInput(true);
                    conn.setDoOutput(true);

                    OutputStream os = conn.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, "UTF-8"));
                    writer.write(getPostDataString(postDataParams));

                    writer.flush();
                    writer.close();
                    os.close();

                    // A status other than 200 skips the return and falls through to the
                    // "exception" sentinel below.
                    int responseCode = conn.getResponseCode();
                    if(responseCode == HttpURLConnection.HTTP_OK){
                        BufferedReader in =
                                new BufferedReader(new InputStreamReader(conn.getInputStream()));
                        StringBuffer sb = new StringBuffer("");
                        String line;

                        while((line = in .readLine()) != null) {
                            sb.append(line);
                        }

                        in.close();
                        return sb.toString();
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
                return "exception";
            }

            @Override
            protected void onPostExecute(String s) {
                // The task may finish after the fragment has been detached; returning here avoids
                // touching views and context with no host.
                if(!isAdded()) return;
                s=s.trim();
                // Only an optional minus sign followed by digits is accepted. For example, "120"
                // passes, while "12.5", "" or an error page shows the toast and leaves the
                // controls hidden.
                if(s.equals("exception") || !s.matches("-?\\d+")){
                    Toast.makeText(getContext(),"Internet not working or something went wrong. Try again",Toast.LENGTH_LONG).show();
                    p.dismiss();
                }
                else{
                    balance=Integer.parseInt(s);
                    // The screen shows half the stored balance using integer division; for
                    // example, 120 shows "Rs 60" and 51 shows "Rs 25".
                    balanceText.setText("My Balance = (INR) Rs "+(balance/2));
                    p.dismiss();

                    // A fresh empty adapter is set on each reply, and the branch below fills it.
                    ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, android.R.id.text1);
                    spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    cpayout.setAdapter(spinnerAdapter);

                    cntry=cntry.trim();
                    // Thresholds apply to the stored balance: 50 stored equals the Rs25 in the
                    // India message, and 250 equals Rs125 for other countries. For example,
                    // "India" with 49 falls through to the message.
                    if(cntry.equals("India") && balance>=50) {
                        selectText.setVisibility(View.VISIBLE);
                        note.setVisibility(View.VISIBLE);
                        cpayout.setVisibility(View.VISIBLE);
                        // "Select wallet" is a placeholder first item that the confirm handler
                        // rejects, so the user must pick a real wallet.
                        spinnerAdapter.add("Select wallet");
                        spinnerAdapter.add("PayTM");
                        spinnerAdapter.add("Google Pay (Tez)");
                        spinnerAdapter.add("UPI/VPA Address");
                        email_paytm.setVisibility(View.VISIBLE);
                        email_paytm.setHint("PayTM / Google Pay / UPI-VPA");
                        submitButton.setVisibility(View.VISIBLE);
                    }
                    else if(!cntry.equals("India") && balance>=250){
                        selectText.setVisibility(View.VISIBLE);
                        note.setVisibility(View.VISIBLE);
                        cpayout.setVisibility(View.VISIBLE);
                        // Only one option is added, with no placeholder, so PayPal is already
                        // selected.
                        spinnerAdapter.add("PayPal");
                        email_paytm.setVisibility(View.VISIBLE);
                        email_paytm.setHint("Enter your PayPal Email ID");
                        submitButton.setVisibility(View.VISIBLE);
                    }
                    else{
                        msg.setVisibility(View.VISIBLE);
                        // The message shown depends only on the country; both amounts are half of
                        // the stored thresholds above.
                        if(cntry.equals("India"))
                            msg.setText("You don't have sufficient balance to submit payout request, your balance must be greater or equal to Rs25, read FAQ's for more info.");
                        else
                            msg.setText("You don't have sufficient balance to submit payout request, your balance must be greater or equal to INR Rs125, read FAQ's for more info.");
                        submitButton.setVisibility(View.INVISIBLE);
                        selectText.setVisibility(View.INVISIBLE);
                        note.setVisibility(View.INVISIBLE);
                    }
                    // Refreshes the spinner after the items are added in the branch above.
                    spinnerAdapter.notifyDataSetChanged();
                }
            }
        }
        new Get().execute(number,ctry);
    }

    /**
     * Same form encoding as the notifications screen: URL-encoded UTF-8 key=value pairs joined by
     * "&", in the JSONObject's key order.
     */
    public String getPostDataString(JSONObject params) throws Exception {

        StringBuilder result = new StringBuilder();
        boolean first = true;

        Iterator<String> itr = params.keys();

        while(itr.hasNext()){

            String key= itr.next();
            Object value = params.get(key);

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

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.submitPayout){
            // The selected option, the trimmed wallet id and half the balance are captured when
            // the button is tapped and used after the user confirms; for example, a balance of 120
            // is submitted as "60".
            final String opt=(String) cpayout.getSelectedItem();
            final String emailpt=email_paytm.getText().toString().trim();
            final String mybalance=""+balance/2;

            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMessage("Are you sure the details you entered are correct?");

            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        // Checks run only after Yes, so an invalid entry still costs the user a
                        // confirmation. The placeholder is rejected before any network call.
                        if (cpayout.getSelectedItem().equals("Select wallet")){
                            Toast.makeText(getContext(), "Please select wallet option", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        else if (emailpt.isEmpty()) {
                            // Only emptiness is checked; any non-blank text is sent as the wallet
                            // id.
                            email_paytm.setError("Invalid wallet id.");
                            return;
                        }
                        else if (internetDetector.isConnectingToInternet()) {
                            // The connectivity check is repeated here because the state may have
                            // changed since the balance was loaded.
                            savePayout(logged_user,country, opt, emailpt, mybalance);
                        }
                        else {
                            Toast.makeText(getContext(), "Internet not working.", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                    }
                }
            });

            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Toast.makeText(getContext(), "You choose to edit.", Toast.LENGTH_SHORT).show();
                    // Cancel loads the ad again, and the listener shows it as soon as it is ready.
                    interstitialAd.loadAd();
                }
            });

            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }

    /**
     * The arguments are passed on through execute and read back from values in doInBackground,
     * where same-named locals shadow them.
     */
    public void savePayout(final String number, final String country, final String option, final String paytm_paypal, final String balance){
        class Get extends AsyncTask<String,Void,String> {
            ProgressDialog p;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                p = new ProgressDialog(getContext());
                p.setCancelable(false);
                p.setMessage("Submitting Payout Request...");
                p.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                p.show();
            }

            @Override
            protected String doInBackground(String... values) {
                String number=values[0];
                String country=values[1];
                String option=values[2];
                String paytm_paypal=values[3];
                String balance=values[4];
                try {
                    // Same POST flow as the balance request, but non-200 returns the "exception"
                    // sentinel directly.
                    URL url = new URL(prefs.getString("server", "https://app-backend.example/android/") + "payoutDetails.php");
                    JSONObject postDataParams = new JSONObject();
                    postDataParams.put("payout_check","set payout details");
                    postDataParams.put("number",number);
                    postDataParams.put("country",country);
                    postDataParams.put("option",option);
                    postDataParams.put("paytm_paypal",paytm_paypal);
                    postDataParams.put("balance",balance);

                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setReadTimeout(15000);
                    conn.setConnectTimeout(15000);
                    conn.setRequestMethod("POST");

                    conn.setDoInput(true);
                    conn.setDoOutput(true);

                    OutputStream os = conn.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, "UTF-8"));
                    writer.write(getPostDataString(postDataParams));

                    writer.flush();
                    writer.close();
                    os.close();

                    int responseCode = conn.getResponseCode();
                    if(responseCode == HttpURLConnection.HTTP_OK){
                        BufferedReader in=new BufferedReader(new InputStreamReader(conn.getInputStream()));
                        StringBuffer sb = new StringBuffer("");
                        String line;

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
                return "exception";
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                if(!isAdded()) return;
                p.dismiss();
                String serverResponse=s.trim();
                // Three outcomes: "Success" clears the wallet id, confirms and reloads the ad;
                // "Problem" means the server could not save the request; anything else, including
                // the "exception" sentinel, asks the user to try again. The balance display is not
                // refreshed here.
                if (serverResponse.equals("Success")) {
                    email_paytm.setText("");
                    Toast.makeText(getContext(), "We have received your Request Successfully. Wait for 7 days minimum and 15 days maximum to get your money in between these dates.", Toast.LENGTH_LONG).show();
                    interstitialAd.loadAd();
                }
                else if(serverResponse.equals("Problem"))
                    Toast.makeText(getContext(), "Some problem occurred while saving payout request. Contact at +91-5550100000.", Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(getContext(), "Some problem occurred while submitting payout request. Try again.", Toast.LENGTH_LONG).show();
            }
        }
        new Get().execute(number, country, option, paytm_paypal, balance);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The ad is created in onCreateView, so it may be null if the view was never built;
        // destroy() releases it when the fragment goes away.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
    }
}
