/*
 * Sends form-encoded POST requests through Volley and queues them on the RequestManager instance.
 * Each method builds a StringRequest whose getParams supplies the fields and whose listener
 * expects a JSON reply with an int "stt" and a string "msj". Two methods also insert the returned
 * question rows into CompetitionDatabaseHelper and raise the stored question count.
 * addQuestionsInBackground chains itself level by level. A network error shows a connection toast,
 * while a malformed reply is only printed.
 */
package com.lorrirex.yarisma.bilginlerdiyari.helper;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lorrirex.yarisma.bilginlerdiyari.R;
import com.lorrirex.yarisma.bilginlerdiyari.database.CompetitionDatabaseHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerRequester {

    /**
     * Shared by all requests for their toasts; reportFaultyQuestion shows its alert through a
     * separate DialogUtil.
     */
    private DialogUtil messageHelper = new DialogUtil();

    /**
     * Shows a "sending" toast before queueing, then posts uno, yar and snc. The server's msj is
     * shown as a toast.
     */
    public void sendLike(final Context context, String url, final String uno, final String yar, final String snc){

        messageHelper.showToast(context,context.getResources().getString(R.string.msjBilgiGonderiliyor),Toast.LENGTH_SHORT);

        Log.w("BilginlerDiyarı","sunucuBegeniGonder başladı.");

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    try {
                        // The value is ignored, but reading it makes a reply without "stt" throw,
                        // so no toast is shown for such a reply.
                        jsonObject.getInt("stt");
                        String msj = jsonObject.getString("msj");
                        messageHelper.showToast(context, msj, Toast.LENGTH_SHORT);

                        Log.w("BilginlerDiyarı","sunucuBegeniGonder msj->"+msj);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } catch (JSONException e) {
                    // The outer catch covers a reply that is not JSON at all; the inner one covers
                    // missing keys. Neither informs the user.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                messageHelper.showToast(context,context.getResources().getString(R.string.msjSunucuBaglantiYok),Toast.LENGTH_SHORT);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("uno", uno);
                params.put("yar", yar);
                params.put("snc", snc);

                return params;
            }

        };

        RequestManager.getInstance(context).addToRequestQueue(request);
    }



    /**
     * Posts uno, usev, yar, ytn and zmn. server, eklenenYarismaNo, yarno and sno are used only
     * when handling the reply. sno must be an integer string; Integer.parseInt throws
     * NumberFormatException, which the JSONException handlers do not catch.
     */
    public void syncContestQuestions(final Context context, final String server, String url, final String uno, final String usev, final int eklenenYarismaNo, final int yarno, final String yar, final String ytn, final String zmn, final String sno) {



        messageHelper.showToast(context, context.getResources().getString(R.string.msjYeniSoruKontrolEdiliyor),Toast.LENGTH_SHORT);

        // Created before the request and captured by the listener, which uses it after the reply
        // arrives.
        final CompetitionDatabaseHelper competitionDatabaseHelper = new CompetitionDatabaseHelper(context);

        StringRequest request  = new StringRequest(Request.Method.POST,url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    try {
                        int stt = jsonObject.getInt("stt");
                        if (stt == 1) {
                            JSONArray contests = jsonObject.getJSONArray("data");
                            String zaman =jsonObject.getString("zaman");
                            int sonSno = Integer.parseInt(sno);
                            int eklenenYeniYarismaSayisi = 0;
                            // Every row must hold all fifteen keys. A missing key throws at that
                            // row, so earlier rows stay inserted and the count update and time
                            // update below are skipped.
                            for (int i=0; i<contests.length(); i++) {
                                String yisid = contests.getJSONObject(i).getString("yisid");
                                String sorid = contests.getJSONObject(i).getString("sorid");
                                String katid = contests.getJSONObject(i).getString("katid");
                                String katAdi = contests.getJSONObject(i).getString("katAdi");
                                String sortid = contests.getJSONObject(i).getString("sortid");
                                String strAdi = contests.getJSONObject(i).getString("sortAdi");
                                String sordid = contests.getJSONObject(i).getString("sordid");
                                String sorAdi = contests.getJSONObject(i).getString("sordAdi");
                                String sorSoru = contests.getJSONObject(i).getString("sorSoru");
                                String sorSecenek = contests.getJSONObject(i).getString("sorcvpSecenek");
                                String sorCevap = contests.getJSONObject(i).getString("sorcvpCevap");
                                String sorCevapIndex = contests.getJSONObject(i).getString("sorcvpCevapIndex");
                                String sorSure = contests.getJSONObject(i).getString("sorSure");
                                String sorPuan = contests.getJSONObject(i).getString("sorPuan");
                                String sorRsm = contests.getJSONObject(i).getString("sorRsm");

                                // Each row is stored under competition yarno with the image URL
                                // formed as server plus sorRsm, status "aktif" and the running
                                // sequence number.
                                int rslt = competitionDatabaseHelper.insertCompetitionDetail(""+yarno, uno, yisid, sorid, katid, katAdi, sortid, strAdi, sordid, sorAdi, sorSoru, sorSecenek,
                                        sorCevap, sorCevapIndex, sorSure, sorPuan, server + sorRsm, "aktif", ""+sonSno);

                                // The sequence number advances only on a successful insert, so
                                // stored numbers stay contiguous. With sno "40" and a failed
                                // second row of three, the rows get 40 and 41.
                                if (rslt > 0) {
                                    eklenenYeniYarismaSayisi++;
                                    sonSno++;
                                    Log.w("BilginlerDiyarı", rslt + " nolu yarışma sorusu eklendi...");
                                } else {
                                    Log.w("BilginlerDiyarı", rslt + " nolu yarışma sorusu eklenemedi...");
                                }

                            }

                            // The count and start-time updates run only when every row was
                            // inserted. An empty data array also counts as complete and reports "0
                            // yeni soru".
                            if (eklenenYeniYarismaSayisi == contests.length()) {

                                messageHelper.showToast(context, eklenenYeniYarismaSayisi+" yeni soru eklendi.\nLütfen \" TEKRAR DENE \" butonuna tıklayınız ya da yarışmaya tekrardan giriniz.", Toast.LENGTH_SHORT);

                                int onceSoruSayisi;
                                // The score row's soruSay is raised only if a row id was given and
                                // its earlier count is positive. For example, 30 earlier questions
                                // plus 5 new ones are stored as "35".
                                if (eklenenYarismaNo > 0) {
                                    String sorusayi =  competitionDatabaseHelper.getScoreValue(eklenenYarismaNo, "soruSay");
                                    onceSoruSayisi = Integer.parseInt(sorusayi);
                                    Log.w("BilginlerDiyarı", "Yarışma Önceki Soru Sayısı : "+onceSoruSayisi);

                                    if (onceSoruSayisi > 0){
                                        int sonrakiSoruSayisi = onceSoruSayisi + eklenenYeniYarismaSayisi;
                                        competitionDatabaseHelper.updateScoreValue(eklenenYarismaNo, "soruSay", ""+sonrakiSoruSayisi);
                                        Log.w("BilginlerDiyarı", "Yarışma sonraki Soru Sayısı : "+sonrakiSoruSayisi);
                                    }
                                }


                                Log.w("BilginlerDiyarı", "Yarışma ve yarışma soruları başarıyla eklendi...");

                                // The competition's start time is replaced with the server's
                                // "zaman" value from this same reply.
                                boolean zamanGuncellendi = competitionDatabaseHelper.updateCompetitionStartTime(""+yarno, zaman);
                                if (zamanGuncellendi) {
                                    Log.w("BilginlerDiyarı", "Yarışma zamanı başarıyla güncellendi...");
                                } else {
                                    Log.w("BilginlerDiyarı", "Yarışma zamanı güncellenemedi...");
                                }


                            } else {

                                Log.w("BilginlerDiyarı", "Yarışma ve yarışma soruları ekleme başarısız...");
                            }


                        } else {
                            // Any stt other than 1 is treated as a refusal, and its message is
                            // shown as a toast.
                            String msj = jsonObject.getString("msj");
                            messageHelper.showToast(context, msj, Toast.LENGTH_SHORT);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                messageHelper.showToast(context,context.getResources().getString(R.string.msjSunucuBaglantiYok),Toast.LENGTH_SHORT);
            }
        }){
            @Override
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<String, String>();
                params.put("uno", uno);
                params.put("usev", usev);
                params.put("yar", yar);
                params.put("ytn", ytn);
                params.put("zmn", zmn);
                return params;

            }
        };

        RequestManager.getInstance(context).addToRequestQueue(request);

    }

    /**
     * Posts uno, sev, yar and yap without a starting toast. A successful reply is only logged;
     * only a network error reaches the user.
     */
    public void sendScore(final Context c, String url, final String uno, final String sev, final String yar, final String yap) {


        Log.w("BilginlerDiyarı","sunucuPuanKaydet başladı.");

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    try {
                        jsonObject.getInt("stt");
                        String msj = jsonObject.getString("msj");

                            Log.w("BilginlerDiyarı", "sunucuPuanKaydet msj->" + msj);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                messageHelper.showToast(c,c.getResources().getString(R.string.msjSunucuBaglantiYok),Toast.LENGTH_SHORT);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("uno", uno);
                params.put("sev", sev);
                params.put("yar", yar);
                params.put("yap", yap);

                return params;
            }

        };

        RequestManager.getInstance(c).addToRequestQueue(request);

    }

    /**
     * Posts the report with yrs sent as "yar", yrsis as "yis" and yrsdty as "yid". The server's
     * answer is shown in an alert dialog.
     */
    public void reportFaultyQuestion(final Context context, String url, final String uno, final String yrs, final String yrsis, final String sno, final String yrsdty){


        Log.w("BilginlerDiyarı","hatalı soru arkaplanda gonderilmeye başlandı... yrs :"+yrs+", yrsis : "+yrsis+", yrsdty : "+yrsdty+", soru : "+sno );

        final DialogUtil dialogUtil = new DialogUtil();

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    try {
                        // Both stt branches show the same dialog with the server's msj, so success
                        // and refusal differ only in the message text.
                        int stt = jsonObject.getInt("stt");
                        if (stt == 1) {

                            String msj = jsonObject.getString("msj");
                            dialogUtil.showAlertDialog(context,context.getResources().getString(R.string.uyrBilgiMesaji),msj,"bilgi");


                        } else {
                            String msj = jsonObject.getString("msj");
                            dialogUtil.showAlertDialog(context,context.getResources().getString(R.string.uyrBilgiMesaji),msj,"bilgi");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                messageHelper.showToast(context,context.getResources().getString(R.string.msjSunucuBaglantiYok),Toast.LENGTH_SHORT);

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("uno",uno);
                params.put("sno",sno);
                params.put("yar",yrs);
                params.put("yis",yrsis);
                params.put("yid", yrsdty);

                return params;
            }
        };

        RequestManager.getInstance(context).addToRequestQueue(request);
    }

    /**
     * Fetches one level of questions from url plus "-arkaplan" and stores them under contestId.
     * When the whole level is stored, it requests the next level, so the chain runs one request at
     * a time until a reply has stt other than 1, a row fails to insert, the JSON is malformed or
     * the network fails.
     */
    public void addQuestionsInBackground(final Context c, final String url, final String server, final String uno, final String yar, final String yrs, final String yrsis, final int contestId, final int seviye) {


        Log.w("BilginlerDiyarı","yarışma soruları arkaplanda ekleme başlandı... seviye :"+seviye);

        final CompetitionDatabaseHelper competitionDatabaseHelper = new CompetitionDatabaseHelper(c);

        String backgroundUrl = url + "-arkaplan";

        StringRequest request = new StringRequest(Request.Method.POST, backgroundUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    try {
                        int stt = jsonObject.getInt("stt");
                        if (stt == 1) {
                            JSONArray contests = jsonObject.getJSONArray("data");
                            // Each level starts its numbering at (seviye - 1) * 100 + 1, so level
                            // 3 starts at 201. Numbers stay distinct across levels only while a
                            // level returns at most 100 rows.
                            int gelenSon100SoruNo = ((seviye * 100) - 100) + 1;
                            int eklenenYeniYarismaSayisi = 0;
                            for (int i=0; i<contests.length(); i++) {
                                String yisid = contests.getJSONObject(i).getString("yisid");
                                String sorid = contests.getJSONObject(i).getString("sorid");
                                String katid = contests.getJSONObject(i).getString("katid");
                                String katAdi = contests.getJSONObject(i).getString("katAdi");
                                String sortid = contests.getJSONObject(i).getString("sortid");
                                String strAdi = contests.getJSONObject(i).getString("sortAdi");
                                String sordid = contests.getJSONObject(i).getString("sordid");
                                String sorAdi = contests.getJSONObject(i).getString("sordAdi");
                                String sorSoru = contests.getJSONObject(i).getString("sorSoru");
                                String sorSecenek = contests.getJSONObject(i).getString("sorcvpSecenek");
                                String sorCevap = contests.getJSONObject(i).getString("sorcvpCevap");
                                String sorCevapIndex = contests.getJSONObject(i).getString("sorcvpCevapIndex");
                                String sorSure = contests.getJSONObject(i).getString("sorSure");
                                String sorPuan = contests.getJSONObject(i).getString("sorPuan");
                                String sorRsm = contests.getJSONObject(i).getString("sorRsm");

                                // Rows go to contestId, not to yar; the sequence number advances
                                // only on success, as in syncContestQuestions.
                                int rslt = competitionDatabaseHelper.insertCompetitionDetail(""+contestId, uno, yisid, sorid, katid, katAdi, sortid, strAdi, sordid, sorAdi, sorSoru, sorSecenek,
                                        sorCevap, sorCevapIndex, sorSure, sorPuan, server + sorRsm, "aktif", ""+gelenSon100SoruNo);

                                if (rslt > 0) {
                                    eklenenYeniYarismaSayisi++;
                                    gelenSon100SoruNo++;
                                    Log.w("BilginlerDiyarı", rslt + " nolu yarışma sorusu eklendi...");
                                } else {
                                    Log.w("BilginlerDiyarı", rslt + " nolu yarışma sorusu eklenemedi...");
                                }

                            }

                            // An empty data array also passes this test, so the chain moves on to
                            // the next level.
                            if (eklenenYeniYarismaSayisi == contests.length()) {

                                int onceSoruSayisi = 0;

                                // The score row is looked up by member, contest and type on each
                                // level, rather than being passed in. Its soruSay is raised only
                                // when the row exists and its earlier count is positive.
                                int evEklenenYarismaNo = competitionDatabaseHelper.findScoreId(uno, yar, yrs);
                                if (evEklenenYarismaNo > 0) {
                                    String sorusayi =  competitionDatabaseHelper.getScoreValue(evEklenenYarismaNo, "soruSay");
                                    onceSoruSayisi = Integer.parseInt(sorusayi);
                                    Log.w("BilginlerDiyarı", "Yarışma Önceki Soru Sayısı : "+onceSoruSayisi);

                                    if (onceSoruSayisi > 0){
                                        int sonrakiSoruSayisi = onceSoruSayisi + eklenenYeniYarismaSayisi;
                                        competitionDatabaseHelper.updateScoreValue(evEklenenYarismaNo, "soruSay", ""+sonrakiSoruSayisi);
                                    }
                                }

                                // Continue with the questions of the next level
                                int nextLevel = seviye + 1;
                                // This queues a new request and returns at once. The listener is
                                // not re-entered until the next reply arrives.
                                addQuestionsInBackground(c, url, server, uno, yar, yrs, yrsis, contestId, nextLevel);

                                Log.w("BilginlerDiyarı", "Yarışma ve yarışma soruları başarıyla eklendi...");



                            } else {

                                Log.w("BilginlerDiyarı", "Yarışma ve yarışma soruları ekleme başarısız...");
                            }



                        } else {
                            Log.w("BilginlerDiyarı", "Yarışma ve yarışma soruları ekleme başarısız... " +jsonObject.getString("msj"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error ends the chain at this level; later levels are not requested.
                messageHelper.showToast(c,c.getResources().getString(R.string.msjSunucuBaglantiYok),Toast.LENGTH_SHORT);
            }
        }){
            @Override
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<String, String>();
                // The contest number is sent as "yno" and the level as a decimal string.
                params.put("yno", yar);
                params.put("ytn", yrs);
                params.put("yis", yrsis);
                params.put("sev", ""+seviye);
                return params;

            }
        };

        RequestManager.getInstance(c).addToRequestQueue(request);

    }

    /**
     * Works like sendLike: it toasts before sending, shows the server's msj as a toast, and posts
     * yorum as "kon" and yorumu as "yrm".
     */
    public void sendComment(final Context context, String url, final String uno, final String yar, final String yorum, final String yorumu){

        messageHelper.showToast(context,context.getResources().getString(R.string.msjBilgiGonderiliyor),Toast.LENGTH_SHORT);
        Log.w("BilginlerDiyarı","sunucuYorumGonder başladı.");

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    try {
                        jsonObject.getInt("stt");
                        String msj = jsonObject.getString("msj");
                        messageHelper.showToast(context, msj, Toast.LENGTH_SHORT);

                        Log.w("BilginlerDiyarı","sunucuYorumGonder msj->"+msj);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                messageHelper.showToast(context,context.getResources().getString(R.string.msjSunucuBaglantiYok),Toast.LENGTH_SHORT);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("uno", uno);
                params.put("yar", yar);
                params.put("kon", yorum);
                params.put("yrm", yorumu);

                return params;
            }

        };

        RequestManager.getInstance(context).addToRequestQueue(request);
    }
}
