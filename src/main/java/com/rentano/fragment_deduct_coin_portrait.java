/*
 * Shows a list of coin price plans and runs a coin deduction in three network steps. onCreateView
 * builds an SDK_V2 client from the static credentials, requests the price plans and fills the
 * profile area. Each plan row is built in code. When a row is tapped and confirmed, it starts a
 * deduction if the shown balance is large enough, and otherwise offers a signed top-up page. The
 * deduction response is checked by rebuilding an MD5 signature that ends in APP_SECRET. A
 * confirmation request is then sent and checked the same way before the caller's listener gets the
 * result. All three requests share the single progressDialog field, and the static fields must be
 * assigned before the fragment's view is created.
 */
package com.rentano;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentano.Connection.APIConnection;
import com.rentano.Connection.APIList;
import com.rentano.Connection.SDK_V2;
import com.rentano.Listener.ConnectionListener;
import com.rentano.Listener.OnRequestDeductCoin;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class fragment_deduct_coin_portrait extends Fragment {

    /**
     * TAG is used only by the lifecycle log calls.
     */
    String TAG = "Portrait";
    /**
     * Shared by GetPricePlan, DeductCoin and ConfirmDeductCoinResult. Each call to
     * ProgressDialog() replaces this field, and each listener dismisses whichever dialog the field
     * holds when its response arrives, so the requests are meant to run one at a time.
     */
    private ProgressDialog progressDialog;
    /**
     * The inflated root. SetupUserProfile, DynamicPricePlanSlot and the confirm handlers find
     * their text views and the list container through it, so it must be set before any of them
     * run.
     */
    private View view;

    /**
     * Static and shared by every instance, so the hosting code assigns them before the fragment
     * view is created. APP_ID, APP_SECRET and TOKEN build the SDK_V2 client. IP_ADDRESS, OTHER and
     * REF_ID go into the deduction request. COIN, USER_ID, USERNAME and AVATAR fill the profile
     * area. APP_SECRET also ends every signed string built here.
     */
    public static String OTHER, REF_ID, IP_ADDRESS, AVATAR, USER_ID, USERNAME, TOKEN, APP_ID, APP_SECRET, COIN;
    /**
     * Receives the confirmed transaction object after the success dialog's OK is pressed; when it
     * is null, the activity still finishes, just without a callback.
     */
    public static OnRequestDeductCoin onRequestDeductCoin;
    /**
     * Created in onCreateView and reused to build the price plan, deduction and confirmation
     * request strings.
     */
    private SDK_V2 v2;
    /**
     * Both fields are protected and read only in onCreateView, so a subclass that assigns other
     * values gets another layout and orientation with the same logic. Any such layout must contain
     * every view id this class looks up.
     */
    protected int layout = R.layout.fragment_fragment_deduct_coin_portrait;
    protected int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(layout, container, false);
        // Tapping the view with id linearLayout2 closes the hosting activity outright, without
        // sending any request.
        view.findViewById(R.id.linearLayout2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        getActivity().setRequestedOrientation(screenOrientation);
        // Needs APP_ID, APP_SECRET and TOKEN to be set already. The price plan request goes out
        // before the profile is filled, but both only touch the view inflated above, so their
        // order does not matter.
        v2 = new SDK_V2(APP_ID, APP_SECRET, TOKEN);
        GetPricePlan(v2.RequestPricePlan());
        SetupUserProfile();
        return view;
    }

    /**
     * These lifecycle overrides only log, at error level, under TAG.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.e(TAG, "onResume");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.e(TAG, "onStart");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e(TAG, "onPause");
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy");
    }


    /**
     * Copies the static profile values into the layout. Each field is skipped when null, which
     * leaves whatever text the layout already holds. The coin label filled here is later parsed as
     * the user's balance when a plan is confirmed, so it must hold a number, which may contain
     * commas.
     */
    private void SetupUserProfile() {

        if (COIN != null) {
            TextView coinPrice = (TextView) view.findViewById(R.id.textView5);
            coinPrice.setText(COIN);
        }

        if (USER_ID != null) {
            TextView userId = (TextView) view.findViewById(R.id.textView4);
            userId.setText(USER_ID);
        }

        if (USERNAME != null) {
            TextView userName = (TextView) view.findViewById(R.id.textView3);
            userName.setText(USERNAME);
        }

        if (AVATAR != null) {
            ImageView img_avatar = (ImageView) view.findViewById(R.id.imageView);
            // The URL travels on the view's tag, and LoadAvatar reads it back on its background
            // thread.
            img_avatar.setTag(AVATAR);

            // This try only covers starting the task; download failures are handled inside
            // LoadAvatar.
            try {
                new LoadAvatar().execute(img_avatar);
            } catch (Exception e) {
                Log.e("Avatar", e.toString());
            }

        }

    }

    /**
     * Downloads the avatar off the UI thread and shows it as a circular image. The view passed to
     * execute is kept in a field because onPostExecute receives only the bitmap.
     */
    public class LoadAvatar extends AsyncTask<ImageView, Void, Bitmap> {
        ImageView imageView = null;

        @Override
        protected Bitmap doInBackground(ImageView... imageViews) {
            this.imageView = imageViews[0];
            return downloadImage(imageView);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // result is null when the download or decode failed, which clears the image.
            imageView.setImageBitmap(result);
        }


        /**
         * Opens the URL stored on the view's tag, decodes the stream and crops it to a 300-pixel
         * circle. An IOException is logged, and whatever bitmap exists by then is returned; this
         * is null if decoding never finished.
         */
        private Bitmap downloadImage(ImageView avatarView) {

            Bitmap bm = null;
            try {
                URL aURL = new URL(avatarView.getTag().toString());
                URLConnection conn = aURL.openConnection();
                conn.connect();
                InputStream is = conn.getInputStream();
                BufferedInputStream bis = new BufferedInputStream(is);
                bm = BitmapFactory.decodeStream(bis);
                // decodeStream returns null for data it cannot decode, so the crop is skipped and
                // null is passed on.
                bm = bm != null ? getCroppedBitmap(bm, 300) : null;
                bis.close();
                is.close();
            } catch (IOException e) {
                Log.e("Hub", "Error getting the image from server : " + e.getMessage().toString());
            }
            return bm;
        }

        /**
         * Scales the image to size by size, ignoring its aspect ratio, then masks it to a circle
         * and draws a ring on top. Worked example with size 300: the filled mask circle has centre
         * 150.7 and radius 150.1. The 6-pixel ring has radius 150 - 3 + 0.1 = 147.1, so its outer
         * edge lies at about 150.1 and stays inside the bitmap.
         */
        private Bitmap getCroppedBitmap(Bitmap bmp, int size) {
            Bitmap sbmp;
            if (bmp.getWidth() != size || bmp.getHeight() != size) {
                sbmp = Bitmap.createScaledBitmap(bmp, size, size, false);
            } else {
                sbmp = bmp;
            }
            // ARGB_8888 keeps an alpha channel, so the corners outside the circle stay
            // transparent.
            Bitmap output = Bitmap.createBitmap(size,
                    size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);

            final Paint paint = new Paint();
            final Paint paint1 = new Paint();
            final Rect rect = new Rect(0, 0, size, size);

            paint.setAntiAlias(true);
            paint1.setAntiAlias(true);
            paint.setFilterBitmap(true);
            paint1.setFilterBitmap(true);
            paint.setDither(true);
            paint1.setDither(true);
            // Clears the canvas to fully transparent. The SRC_IN step below depends on the area
            // outside the circle having zero alpha.
            canvas.drawARGB(0, 0, 0, 0);
            // Only the alpha of this fill matters for the mask, because SRC_IN replaces its colour
            // with the bitmap's pixels.
            paint.setColor(Color.parseColor("#BAB399"));
            paint1.setColor(Color.parseColor("#00AAFF"));
            paint1.setStyle(Paint.Style.STROKE);
            paint1.setStrokeWidth(6);

            canvas.drawCircle(size / 2 + 0.7f, size / 2 + 0.7f,
                    size / 2 + 0.1f, paint);

            // With SRC_IN, the bitmap is drawn only where the circle already put alpha, which cuts
            // the square image down to a disc. This step must come after the circle and before the
            // ring.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(sbmp, rect, rect, paint);
            // circular border drawn over the cropped image
            canvas.drawCircle(size / 2 + 0.7f, size / 2 + 0.7f,
                    size / 2 - paint1.getStrokeWidth() / 2 + 0.1f, paint1);

            return output;
        }

    }


    /**
     * Sends the price plan request and hands a successful response to DynamicPricePlanSlot. A
     * response whose result is not "true" opens an error dialog that finishes the activity. A
     * failure only dismisses the progress dialog, leaving an empty list.
     */
    private void GetPricePlan(String REQUEST) {

        ConnectionListener connectionListener = new ConnectionListener() {
            @Override
            public void onSuccess(String value) {
                // The dialog is dismissed before parsing, so a JSONException, which is only
                // logged, still leaves the screen usable.
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(value);
                    // The comparison ignores case, so "TRUE" also counts as success. A missing
                    // result key throws and ends up in the catch.
                    if (jsonObject.getString("result").equalsIgnoreCase("true")) {
                        DynamicPricePlanSlot(value);
                    } else {
                        DialogError("GoodGames", jsonObject.getString("remark"));
                    }
                } catch (JSONException e) {
                    Log.e("Price Plan Portrait", e.toString());
                }
            }

            @Override
            public void onFailure(String value) {
                progressDialog.dismiss();
            }
        };

        // The dialog must exist before the request starts, because both listener methods dismiss
        // it.
        ProgressDialog();
        APIConnection connectOnline = new APIConnection(REQUEST, null, connectionListener, getActivity());
        connectOnline.startExecute();
    }

    /**
     * Shows a non-cancelable message whose only button finishes the activity, so every path
     * through here ends the screen. builder.show() creates and shows the dialog, and the message
     * view can only be found after that, which is why the centering comes afterwards.
     */
    private void DialogError(String title, String message) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message)
                .setTitle(title)
                .setCancelable(false)
                .setNeutralButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The activity may already be gone when the button is pressed, so
                                // finish is called only while the fragment is still attached.
                                if (getActivity() != null) {
                                    getActivity().finish();
                                }
                            }
                        });
        AlertDialog alert = builder.show();
        TextView messageText = (TextView) alert.findViewById(android.R.id.message);
        messageText.setGravity(Gravity.CENTER);
        alert.show();
    }

    /**
     * The dialog is not cancelable, so it stays up until a listener dismisses it.
     */
    private void ProgressDialog() {
        progressDialog = ProgressDialog.show(getActivity(), getResources().getString(R.string.progress_dialog), getResources().getString(R.string.please_wait), false);
    }

    /**
     * Parses the price plan response again and adds one row to universe_layout for each entry of
     * data. Each row shows the coin amount and currency, the game money amount and currency, and a
     * buy image. A JSONException stops the loop and leaves the rows added so far.
     */
    private void DynamicPricePlanSlot(String value) {

        try {
            final JSONObject rawJson = new JSONObject(value);
            final String result = rawJson.getString("result");
            if (result.equalsIgnoreCase("true")) {
                JSONArray JsonArray = rawJson.getJSONArray("data");
                LinearLayout universe_layout = (LinearLayout) view.findViewById(R.id.universe_layout);
                for (int i = 0; i < JsonArray.length(); i++) {
                    // Amounts are parsed as floats and printed as grouped integers in US format,
                    // so "1500.00" becomes "1,500". NumberFormat rounds half-even, so "2.5" shows
                    // as "2" and "3.5" as "4". These display strings are also what gets compared
                    // and sent in the deduction request.
                    final String amount = NumberFormat.getIntegerInstance(Locale.US).format(Float.parseFloat(JsonArray.getJSONObject(i).getString("amount")));
                    final String currency = JsonArray.getJSONObject(i).getString("currency");
                    final String game_currency = JsonArray.getJSONObject(i).getString("game_currency");
                    final String game_amount = NumberFormat.getIntegerInstance(Locale.US).format(Float.parseFloat(JsonArray.getJSONObject(i).getString("game_money_amount")));

                    LinearLayout capsule_layout = DynamicCapsuleLayout();

                    // Even rows get one colour and odd rows the other, so the rows alternate.
                    if (i % 2 == 0) {
                        capsule_layout.setBackgroundColor(getResources().getColor(R.color.color_ffffff_payment4));
                    } else {
                        capsule_layout.setBackgroundColor(getResources().getColor(R.color.color_f1f0f0_payment4));
                    }
                    // A tap asks for confirmation first. Only Confirm goes on to compare amounts;
                    // Cancel leaves the screen as it is.
                    capsule_layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AlertDialog.Builder Instance = new AlertDialog.Builder(getActivity());
                            Instance.setMessage(String.format("Are you sure to purchase %s %s?", amount, currency))
                                    .setTitle(getResources().getString(R.string.progress_dialog))
                                    .setCancelable(false)
                                    .setPositiveButton("Confirm",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {

                                                    // The balance is read back from the label, which was
                                                    // filled from COIN or from the last confirmation,
                                                    // with commas removed. Example: a label of "1,200"
                                                    // and a plan of "1,500" give 1200 and 1500, so the
                                                    // not-enough branch is taken. A plan of "1,200"
                                                    // passes, because equal values are allowed.
                                                    double USER_COIN_PRICE = Double.parseDouble(((TextView) view.findViewById(R.id.textView5)).getText().toString().replace(",", ""));
                                                    double AMOUNT = Double.parseDouble(amount.replace(",", ""));

                                                    if (AMOUNT <= USER_COIN_PRICE) {
                                                        // amount and game_amount are sent in their grouped
                                                        // display form. game_amount and game_currency are
                                                        // also carried through to the success dialog.
                                                        DeductCoin(v2.RequestDeductCoin(IP_ADDRESS, amount, game_amount, game_currency, OTHER, REF_ID), game_amount, game_currency);
                                                    }else{

                                                        // Offers a top-up page: Confirm opens it in a
                                                        // browser, and Cancel finishes the activity.
                                                        AlertDialog.Builder Instance = new AlertDialog.Builder(getActivity());
                                                        Instance.setMessage(getResources().getString(R.string.coin_not_enough))
                                                                .setTitle(getResources().getString(R.string.progress_dialog))
                                                                .setCancelable(false)
                                                                .setPositiveButton("Confirm",
                                                                        new DialogInterface.OnClickListener() {
                                                                            public void onClick(DialogInterface dialog, int id) {

                                                                                // Builds a signed top-up link. The hash input is
                                                                                // token, app id, payment group, device id, timestamp
                                                                                // and APP_SECRET, in that order. The query carries
                                                                                // the same values without the secret, plus
                                                                                // hash_value, so reordering HASH_LIST changes the
                                                                                // hash.
                                                                                final String paymentGroup = "1";
                                                                                // One timestamp is used in both lists, so the hash
                                                                                // covers the same timestamp that the link sends.
                                                                                final String TIME = Utilities.getTimestamp();

                                                                                List<String> HASH_LIST = new ArrayList<>();
                                                                                HASH_LIST.add(TOKEN);
                                                                                HASH_LIST.add(APP_ID);
                                                                                HASH_LIST.add(paymentGroup);
                                                                                HASH_LIST.add(Utilities.getDeviceID(getActivity()));
                                                                                HASH_LIST.add(TIME);
                                                                                HASH_LIST.add(APP_SECRET);

                                                                                List<String> POST_LIST = new ArrayList<>();
                                                                                POST_LIST.add("token=" + TOKEN);
                                                                                POST_LIST.add("app_id=" + APP_ID);
                                                                                POST_LIST.add("payment_group=" + paymentGroup);
                                                                                POST_LIST.add("device_id=" + Utilities.getDeviceID(getActivity()));
                                                                                POST_LIST.add("timestamp=" + TIME);
                                                                                POST_LIST.add("hash_value=" + Utilities.getHashFromArrayList(HASH_LIST));
                                                                                // The name=value pairs are joined with "&" and
                                                                                // appended to OPEN_TOPUP_PAGE after a question mark.
                                                                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(APIList.OPEN_TOPUP_PAGE + "?" + TextUtils.join("&", POST_LIST)));
                                                                                startActivity(browserIntent);

                                                                            }
                                                                        }).setNegativeButton("Cancel",
                                                                        new DialogInterface.OnClickListener() {
                                                                            public void onClick(DialogInterface dialog, int id) {
                                                                                if (getActivity() != null) {
                                                                                    getActivity().finish();
                                                                                }
                                                                            }
                                                                        });
                                                        // As in DialogError, the message view exists only
                                                        // after show, so the centering follows it.
                                                        AlertDialog Dialog = Instance.show();
                                                        TextView Message = (TextView) Dialog.findViewById(android.R.id.message);
                                                        Message.setGravity(Gravity.CENTER);
                                                        Dialog.show();

                                                    }
                                                }
                                            }).setNegativeButton("Cancel",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                }
                                            });
                            AlertDialog Dialog = Instance.show();
                            TextView Message = (TextView) Dialog.findViewById(android.R.id.message);
                            Message.setGravity(Gravity.CENTER);
                            Dialog.show();
                        }
                    });

                    // Row structure: capsule_layout holds before_capsule_layout, which holds two
                    // columns of weight 0.3 and the buy image of weight 0.4. The widths therefore
                    // split 30%, 30% and 40%.
                    LinearLayout first_layout_one_third = DynamicOneThirdLayout();
                    LinearLayout second_layout_one_third = DynamicOneThirdLayout();

                    ImageView buy_image_view = new ImageView(getActivity());
                    // Converts 60dp to pixels with rounding: at density 2.0 this is (int)(120 +
                    // 0.5) = 120, and at density 1.5 it is 90.
                    LinearLayout.LayoutParams buy_image_view_params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (60 * getActivity().getResources().getDisplayMetrics().density + 0.5f), 0.4f);
                    buy_image_view.setLayoutParams(buy_image_view_params);
                    buy_image_view.setScaleType(ImageView.ScaleType.FIT_END);
                    buy_image_view.setImageResource(R.drawable.bt_pay);

                    // The second column is built with index i + 1, so its amount view gets a
                    // different id from the first column's. The ABOVE rule only looks among the
                    // views inside each RelativeLayout.
                    RelativeLayout first_relative_33_percent = DynamicRelativeWith2TextViews(i, amount, currency);
                    RelativeLayout second_relative_33_percent = DynamicRelativeWith2TextViews(i + 1, game_amount, game_currency);

                    // Children are added to the columns, the columns and image to the strip, the
                    // strip to the row, and the row last to universe_layout, in left-to-right
                    // order.
                    LinearLayout before_capsule_layout = DynamicBeforeCapsuleLayout();

                    first_layout_one_third.addView(first_relative_33_percent);
                    second_layout_one_third.addView(second_relative_33_percent);

                    before_capsule_layout.addView(first_layout_one_third);
                    before_capsule_layout.addView(second_layout_one_third);
                    before_capsule_layout.addView(buy_image_view);

                    capsule_layout.addView(before_capsule_layout);

                    universe_layout.addView(capsule_layout);
                }
            } else {
                final String remark = rawJson.getString("remark");
                DialogError(getResources().getString(R.string.progress_dialog), remark);
            }
        } catch (JSONException e) {
            Log.e("Dynamic Price Plan", e.toString());
        }

    }

    /**
     * Sends the deduction request and checks the response signature before asking for
     * confirmation. On success it reads the first data entry, rebuilds the signed string, hashes
     * it with SDK_V2.MD5 and compares the result to hash_value. If they match, it passes
     * transaction_id and unixtimestamp to ConfirmDeductCoinResult. A result other than "true", or
     * a hash mismatch, ends in DialogError, which finishes the activity.
     */
    private void DeductCoin(String REQUEST, final String game_amount, final String game_currency) {
        ConnectionListener connectionListener = new ConnectionListener() {
            @Override
            public void onSuccess(String value) {
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(value);
                    if (jsonObject.getString("result").equalsIgnoreCase("true")) {
                        // Only the first element of data is read. An empty array or a missing key
                        // throws JSONException, which is only logged; the progress dialog has
                        // already been dismissed by then.
                        final String tranId = jsonObject.getJSONArray("data").getJSONObject(0).getString("transaction_id");
                        final String referId = jsonObject.getJSONArray("data").getJSONObject(0).getString("reference_id");
                        final String chargedAmount = jsonObject.getJSONArray("data").getJSONObject(0).getString("charged_amount");
                        final String coinBanlance = jsonObject.getJSONArray("data").getJSONObject(0).getString("coin_balance");
                        final String gameMoneyAmount = jsonObject.getJSONArray("data").getJSONObject(0).getString("game_money_amount");
                        final String gameCurrency = jsonObject.getJSONArray("data").getJSONObject(0).getString("game_currency");
                        final String other = jsonObject.getJSONArray("data").getJSONObject(0).getString("other");
                        final String unixTimeStamp = jsonObject.getJSONArray("data").getJSONObject(0).getString("unixtimestamp");
                        final String result = jsonObject.getString("result");
                        final String remark = jsonObject.getString("remark");

                        // Numbers that contain a decimal point are normalised through
                        // Utilities.decimalFormat before signing, while values without one are
                        // used as received, so "100" stays "100". The rebuilt string must equal
                        // the one behind hash_value, so this rule and the field order cannot be
                        // changed on their own.
                        final String fChargedAmount = chargedAmount.contains(".") ? Utilities.decimalFormat(Float.parseFloat(chargedAmount)) : chargedAmount;
                        final String fCoinBalance = coinBanlance.contains(".") ? Utilities.decimalFormat(Float.parseFloat(coinBanlance)) : coinBanlance;
                        final String fGameMoneyAmount = gameMoneyAmount.contains(".") ? Utilities.decimalFormat(Float.parseFloat(gameMoneyAmount)) : gameMoneyAmount;
                        // Field order: transaction id, reference id, charged amount, coin balance,
                        // game money amount, game currency, other, unix timestamp, result, remark,
                        // then APP_SECRET, all joined with "|".
                        final String HASH_VALUE = tranId + "|" + referId + "|" + fChargedAmount + "|" + fCoinBalance + "|" + fGameMoneyAmount + "|" + gameCurrency + "|" + other + "|" + unixTimeStamp + "|" + result + "|" + remark + "|" + APP_SECRET;
                        String SDK_HASH_VALUE = SDK_V2.MD5(HASH_VALUE);

                        // This debug output appears only when Utilities.isDeveloper is set.
                        if (Utilities.isDeveloper) {
                            // the app secret is left out of the logged string
                            Log.i("Deduct P HASH STRING", tranId + "|" + referId + "|" + fChargedAmount + "|" + fCoinBalance + "|" + fGameMoneyAmount + "|" + gameCurrency + "|" + other + "|" + unixTimeStamp + "|" + result + "|" + remark + "|");
                            Log.i("Deduct P SDK HASH", SDK_HASH_VALUE);
                            Log.i("Deduct P System Hash", jsonObject.getJSONArray("data").getJSONObject(0).getString("hash_value"));
                        }


                        // The comparison ignores the case of the hex digits on both sides.
                        if (jsonObject.getJSONArray("data").getJSONObject(0).getString("hash_value").equalsIgnoreCase(SDK_HASH_VALUE)) {
                            // The confirmation is keyed by the transaction id and unix timestamp
                            // from this response, and keeps the game amount and currency from the
                            // tapped row.
                            ConfirmDeductCoinResult(v2.RequestConfirmDeductCoinResult(jsonObject.getJSONArray("data").getJSONObject(0).getString("transaction_id"), jsonObject.getJSONArray("data").getJSONObject(0).getString("unixtimestamp")), game_amount, game_currency);
                        } else {
                            DialogError("GoodGames", "Invalid Hash");
                        }
                    } else {
                        DialogError("GoodGames", jsonObject.getString("remark"));
                    }

                } catch (JSONException e) {
                    Log.e("Deduct Coin", e.toString());
                }


            }

            @Override
            public void onFailure(String value) {
                // On failure the dialog is dismissed and nothing else changes, so the user can tap
                // a plan again.
                Log.e("Deduct Coin", value);
                progressDialog.dismiss();
            }
        };

        ProgressDialog();
        APIConnection connectOnline = new APIConnection(REQUEST, null, connectionListener, getActivity());
        connectOnline.startExecute();
    }

    /**
     * Sends the confirmation request and checks its signature exactly as DeductCoin does. When the
     * hash matches, a success dialog shows the game amount and currency from the tapped row. The
     * balance label is then set from coin_balance, so the next amount check uses the new balance.
     */
    private void ConfirmDeductCoinResult(String REQUEST, final String game_amount, final String game_currency) {
        ConnectionListener connectionListener = new ConnectionListener() {
            @Override
            public void onSuccess(String value) {

                progressDialog.dismiss();

                try {
                    JSONObject jsonObject = new JSONObject(value);
                    if (jsonObject.getString("result").equalsIgnoreCase("true")) {
                        final String tranId = jsonObject.getJSONArray("data").getJSONObject(0).getString("transaction_id");
                        final String referId = jsonObject.getJSONArray("data").getJSONObject(0).getString("reference_id");
                        final String chargedAmount = jsonObject.getJSONArray("data").getJSONObject(0).getString("charged_amount");
                        final String coinBanlance = jsonObject.getJSONArray("data").getJSONObject(0).getString("coin_balance");
                        final String gameMoneyAmount = jsonObject.getJSONArray("data").getJSONObject(0).getString("game_money_amount");
                        final String gameCurrency = jsonObject.getJSONArray("data").getJSONObject(0).getString("game_currency");
                        final String other = jsonObject.getJSONArray("data").getJSONObject(0).getString("other");
                        final String unixTimeStamp = jsonObject.getJSONArray("data").getJSONObject(0).getString("unixtimestamp");
                        final String result = jsonObject.getString("result");
                        final String remark = jsonObject.getString("remark");

                        final String fChargedAmount = chargedAmount.contains(".") ? Utilities.decimalFormat(Float.parseFloat(chargedAmount)) : chargedAmount;
                        final String fCoinBalance = coinBanlance.contains(".") ? Utilities.decimalFormat(Float.parseFloat(coinBanlance)) : coinBanlance;
                        final String fGameMoneyAmount = gameMoneyAmount.contains(".") ? Utilities.decimalFormat(Float.parseFloat(gameMoneyAmount)) : gameMoneyAmount;
                        final String SIGN = tranId + "|" + referId + "|" + fChargedAmount + "|" + fCoinBalance + "|" + fGameMoneyAmount + "|" + gameCurrency + "|" + other + "|" + unixTimeStamp + "|" + result + "|" + remark + "|" + APP_SECRET;
                        String SDK_HASH = SDK_V2.MD5(SIGN);

                        if (Utilities.isDeveloper) {
                            // the app secret is left out of the logged string
                            Log.i("Confirm P HASH STRING", tranId + "|" + referId + "|" + fChargedAmount + "|" + fCoinBalance + "|" + fGameMoneyAmount + "|" + gameCurrency + "|" + other + "|" + unixTimeStamp + "|" + result + "|" + remark + "|");
                            Log.i("Confirm P SDK HASH", SDK_HASH);
                            Log.i("Confirm P System Hash", jsonObject.getJSONArray("data").getJSONObject(0).getString("hash_value"));
                        }

                        if (jsonObject.getJSONArray("data").getJSONObject(0).getString("hash_value").equalsIgnoreCase(SDK_HASH)) {
                            // This same JSONObject is later handed to the listener, so the
                            // removals below change what the caller receives.
                            final JSONObject object = jsonObject.getJSONArray("data").getJSONObject(0);
                            AlertDialog.Builder Instance = new AlertDialog.Builder(getActivity());
                            Instance.setMessage(String.format("Your purchase is done %s %s.", game_amount, game_currency))
                                    .setTitle("GoodGames")
                                    .setCancelable(false)
                                    .setNeutralButton("OK",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    // unixtimestamp and hash_value are stripped before
                                                    // the callback, so the listener gets the transaction
                                                    // fields without the signature data. The activity
                                                    // finishes whether or not a listener is set.
                                                    if (onRequestDeductCoin != null) {
                                                        object.remove("unixtimestamp");
                                                        object.remove("hash_value");
                                                        onRequestDeductCoin.didDeductSuccess(object);
                                                    }
                                                    getActivity().finish();
                                                }
                                            });
                            AlertDialog Dialog = Instance.show();
                            TextView Message = (TextView) Dialog.findViewById(android.R.id.message);
                            Message.setGravity(Gravity.CENTER);
                            Dialog.show();
                            TextView coinPrice = (TextView) view.findViewById(R.id.textView5);
                            // coin_balance is formatted like the plan amounts, so "850.00" shows
                            // as "850". This runs right after the dialog is shown, before the user
                            // presses OK.
                            coinPrice.setText(NumberFormat.getIntegerInstance(Locale.US).format(Float.parseFloat(object.getString("coin_balance"))));
                        } else {
                            DialogError("GoodGames", "Invalid Hash");
                        }
                    } else {
                        DialogError("GoodGames", jsonObject.getString("remark"));
                    }
                } catch (JSONException e) {
                    Log.e("Confirm Deduct Coin", e.toString());
                }
            }

            @Override
            public void onFailure(String value) {
                Log.e("Confirm Deduct Coin", value);
                progressDialog.dismiss();
            }
        };
        ProgressDialog();
        APIConnection connectOnline = new APIConnection(REQUEST, null, connectionListener, getActivity());
        connectOnline.startExecute();
    }

    /**
     * Builds one row container: full width, height from its content, weight sum 1, and a bottom
     * padding of 1dp, which is (int)(1 * 3.0 + 0.5) = 3 pixels at density 3.0. The white
     * background set here is replaced by the alternating colour in DynamicPricePlanSlot.
     */
    private LinearLayout DynamicCapsuleLayout() {
        LinearLayout capsule_layout = new LinearLayout(getActivity());
        LinearLayout.LayoutParams capsule_params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        capsule_layout.setLayoutParams(capsule_params);
        capsule_layout.setOrientation(LinearLayout.HORIZONTAL);
        capsule_layout.setBackgroundColor(getResources().getColor(R.color.color_ffffff_payment4));
        capsule_layout.setWeightSum(1);
        capsule_layout.setPadding(0, 0, 0, (int) (1 * getActivity().getResources().getDisplayMetrics().density + 0.5f));
        return capsule_layout;
    }

    /**
     * The inner horizontal strip that holds the two columns and the buy image. Baseline alignment
     * is off, so children with different text sizes are not shifted to line up their text
     * baselines.
     */
    private LinearLayout DynamicBeforeCapsuleLayout() {
        LinearLayout layout_price_plan = new LinearLayout(getActivity());
        LinearLayout.LayoutParams price_plan_params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layout_price_plan.setLayoutParams(price_plan_params);
        layout_price_plan.setOrientation(LinearLayout.HORIZONTAL);
        layout_price_plan.setBaselineAligned(false);
        return layout_price_plan;
    }

    /**
     * One column. Its weight of 0.3 only takes effect inside the horizontal strip from
     * DynamicBeforeCapsuleLayout.
     */
    private LinearLayout DynamicOneThirdLayout() {
        LinearLayout layout_33_percent = new LinearLayout(getActivity());
        LinearLayout.LayoutParams layout_weight_params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0.3f);
        layout_33_percent.setLayoutParams(layout_weight_params);
        layout_33_percent.setOrientation(LinearLayout.VERTICAL);
        return layout_33_percent;
    }

    /**
     * Builds a column cell with a small currency label above a large amount text. i sets the
     * amount view's id to 5000 + i, and the label's ABOVE rule points at that id; for example, i =
     * 2 gives 5002 for both.
     */
    private RelativeLayout DynamicRelativeWith2TextViews(int i, String amount, String currency) {

        RelativeLayout relative_in_33_percent_layout = new RelativeLayout(getActivity());
        RelativeLayout.LayoutParams relative_params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        relative_in_33_percent_layout.setLayoutParams(relative_params);

        TextView first_currency_text = new TextView(getActivity());
        RelativeLayout.LayoutParams first_text_view_params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // In addRule, a value of -1 is RelativeLayout.TRUE, used by rules that take no anchor
        // view.
        first_text_view_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
        first_text_view_params.addRule(RelativeLayout.ALIGN_PARENT_START, -1);
        first_text_view_params.addRule(RelativeLayout.ABOVE, (5000 + i));
        first_currency_text.setLayoutParams(first_text_view_params);
        first_currency_text.setGravity(Gravity.CENTER);
        first_currency_text.setText(currency);
        first_currency_text.setTextAppearance(getActivity(), android.R.style.TextAppearance_Small);
        first_currency_text.setTextColor(getResources().getColor(R.color.color_7b7b7b_payment4));

        TextView second_currency_text = new TextView(getActivity());
        RelativeLayout.LayoutParams second_text_view_params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        second_text_view_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
        second_text_view_params.addRule(RelativeLayout.ALIGN_PARENT_START, -1);
        // The amount is pinned to the bottom and the label sits above it, so the pair stacks up
        // from the bottom of the cell.
        second_text_view_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
        second_currency_text.setId((5000 + i));
        second_currency_text.setLayoutParams(second_text_view_params);
        second_currency_text.setGravity(Gravity.CENTER);
        second_currency_text.setText(amount);
        second_currency_text.setTextAppearance(getActivity(), android.R.style.TextAppearance_Large);
        second_currency_text.setTextColor(getResources().getColor(R.color.black_161616_payment4));

        relative_in_33_percent_layout.addView(first_currency_text);
        relative_in_33_percent_layout.addView(second_currency_text);

        // A divider line is added to every cell whose currency is not "coin", compared ignoring
        // case.
        if (!(currency.equalsIgnoreCase("coin"))) {

            ImageView divider = new ImageView(getActivity());
            LinearLayout.LayoutParams imageview_params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            divider.setLayoutParams(imageview_params);
            divider.setScaleType(ImageView.ScaleType.FIT_END);
            divider.setImageResource(R.drawable.line);
            relative_in_33_percent_layout.addView(divider);
        }

        return relative_in_33_percent_layout;
    }
}
