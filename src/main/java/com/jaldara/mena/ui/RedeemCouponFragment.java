/*
 * Shows a reward coupon as a QR code by reusing the pay-barcode layout: it recolours the header,
 * hides the balance text and shows the coupon code in place of the card number. The payload
 * combines the stored card's number and expiry with the coupon code from the launching activity's
 * "redeem_coupon" extra. setupViews runs from onCreateView and uses the activity captured in
 * onAttach, which the fragment lifecycle calls earlier. Window brightness is forced to full while
 * the dialog is open and the recorded value is restored on dismiss. Close dismisses and returns to
 * HomeActivity; tapping the code only dismisses.
 */
package com.jaldara.mena.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jaldara.mena.R;
import com.jaldara.mena.response.bean.GetCardDetailClient;
import com.jaldara.mena.ui.components.CustomButton;
import com.jaldara.mena.ui.components.CustomTextView;
import com.jaldara.mena.ui.dialogfragments.BaseDialogFragment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;

import app.util.AppLogger;
import app.util.LoyaltyCardDao;
import app.util.StringUtil;
import util.QrCodeBitmapEncoder;

/**
 * Redeem Coupon Dialog Fragment
 */
public class RedeemCouponFragment extends BaseDialogFragment implements OnClickListener {

    /**
     * Holds the fragment most recently built by newInstance.
     */
    private static RedeemCouponFragment instance = null;

    private CustomButton confirmButton;

    private ImageView barcodeView;

    private CustomTextView titleText;

    private CustomTextView couponTextView;

    private CustomTextView subtitleText;

    private Activity activity;

    private View rootView;

    /**
     * Holds the window brightness recorded by the last setScreenBrightness call; onDismiss
     * restores it.
     */
    private float originalBrightness;

    public static RedeemCouponFragment newInstance( final boolean showsDialog ) {
        instance = new RedeemCouponFragment();
        Bundle arguments = new Bundle();

        // The flag is stored in the arguments under "show_as_dialog" rather than in a field, so it
        // is kept if the fragment is recreated.
        arguments.putBoolean( "show_as_dialog", showsDialog );
        instance.setArguments( arguments );

        return instance;
    }

    @Override
    public View onCreateView( final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState ) {
        super.onCreateView( inflater, container, savedInstanceState );
        rootView = inflater.inflate( R.layout.fragment_pay_barcode, container, false );
        // Keeps the soft keyboard hidden while the coupon is shown.
        getActivity().getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN );
        setupViews();

        return rootView;
    }

    @Override
    public void onAttach( final Activity activity ) {
        super.onAttach( activity );
        this.activity = activity;
    }

    private void setupViews() {

        RelativeLayout layout = (RelativeLayout) rootView.findViewById( R.id.tandc_layout );
        layout.setBackgroundColor( getResources().getColor( R.color.color_fbbf80 ) );

        titleText = (CustomTextView) rootView.findViewById( R.id.title_text );
        titleText.setText( getString( R.string.your_reward ) );
        titleText.setTextColor( getResources().getColor( R.color.color_ffffff ) );

        // The layout's balance view serves as the subtitle here and is hidden, because a coupon
        // has no balance to show.
        subtitleText = (CustomTextView) rootView.findViewById( R.id.balance_text );
        subtitleText.setVisibility( View.GONE );

        confirmButton = (CustomButton) rootView.findViewById( R.id.close_button );
        confirmButton.setOnClickListener( this );
        barcodeView = (ImageView) rootView.findViewById( R.id.barcode_image );
        // The card-number text view of the shared layout shows the coupon code instead.
        couponTextView = (CustomTextView) rootView.findViewById( R.id.card_number_text );

        GetCardDetailClient cardDetailResponse = LoyaltyCardDao.getLoyaltyCard();
        if ( cardDetailResponse != null ) {
            String cardNumber = cardDetailResponse.getCardNumber();
            String cardExpiry = cardDetailResponse.getExpiryDate();
            Intent intent = activity.getIntent();
            if ( intent != null ) {
                Bundle bundle = intent.getExtras();
                String couponCode = bundle.getString( "redeem_coupon" );

                // All three values must be non-blank. Otherwise no code is drawn and no coupon
                // text is set, but the brightness is still raised below.
                if ( !StringUtil.isBlank( cardNumber ) && !StringUtil.isBlank( cardExpiry ) && !StringUtil.isBlank( couponCode ) ) {
                    // The payload is the card number space-padded to 20 characters, then the
                    // expiry, then the coupon code, for example "1234567890123456" plus four
                    // spaces, then the expiry, then the code.
                    String payload = String.format( "%-20s", cardNumber ) + cardExpiry + couponCode;
                    Bitmap barcodeBitmap = createBarcodeBitmap( payload );

                    if ( barcodeBitmap != null ) {
                        barcodeView.setImageBitmap( barcodeBitmap );
                        barcodeView.setClickable( true );
                        barcodeView.setOnClickListener( this );
                    }
                    // Trimming affects only the displayed text; the payload above keeps the code
                    // as received.
                    couponCode = couponCode.trim();
                    couponTextView.setText( couponCode );

                }
            }

        }
        // BRIGHTNESS_OVERRIDE_FULL asks for full brightness while the coupon is shown.
        setScreenBrightness( WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL );

    }

    @Override
    public void onClick( final View view ) {
        // Close also leaves for the home screen. Tapping the code falls through to default, which
        // only breaks, so that tap just dismisses.
        switch ( view.getId() ) {
        case R.id.close_button:
            dismiss();
            navigateToHome();
            break;
        case R.id.barcode_image:
            dismiss();
        default:
            break;
        }
    }

    /**
     * Opens HomeActivity with FRAGMENT_ID 1. FLAG_ACTIVITY_CLEAR_TOP removes activities above an
     * existing HomeActivity in the task, and the host activity is finished as well.
     */
    private void navigateToHome() {
        Activity activity = getActivity();
        if ( activity != null ) {
            Intent intent = new Intent( activity, HomeActivity.class );
            intent.putExtra( "FRAGMENT_ID", 1 );
            intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT );
            startActivity( intent );
            activity.finish();
        }

    }

    /**
     * Encodes the payload the same way as the pay dialog: a QR code of 121 dp converted to pixels.
     * A WriterException gives null, which setupViews treats as no code.
     */
    private Bitmap createBarcodeBitmap( final String payload ) {
        AppLogger.debug( "", payload );
        Bitmap bitmap = null;

        int smallerDimension = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 121, getResources().getDisplayMetrics() );
        QrCodeBitmapEncoder qrCodeEncoder = new QrCodeBitmapEncoder( payload, null, "TEXT_TYPE", BarcodeFormat.QR_CODE.toString(), smallerDimension );

        try {
            bitmap = qrCodeEncoder.encode();
        }
        catch ( WriterException e ) {
            bitmap = null;
        }

        return bitmap;
    }

    private void setScreenBrightness( final float brightness ) {

        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        originalBrightness = lp.screenBrightness;
        lp.screenBrightness = brightness;
        getActivity().getWindow().setAttributes( lp );
    }

    /**
     * Restores the brightness recorded when setupViews forced it to full.
     */
    @Override
    public void onDismiss( final DialogInterface dialog ) {
        super.onDismiss( dialog );
        setScreenBrightness( originalBrightness );
    }

}
