/*
 * Shows the user's loyalty card as a QR code, together with the last digits of the card number and
 * the formatted balance, and forces the window to full brightness while it is shown. onStart reads
 * the card from LoyaltyCardDao, builds the payload and renders it through QrCodeBitmapEncoder.
 * setScreenBrightness records the window's previous brightness in originalBrightness before
 * applying a new value, and onDismiss passes that recorded value back. Tapping the close button or
 * the code dismisses the dialog.
 */
package com.jaldara.mena.ui;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.jaldara.mena.R;
import com.jaldara.mena.response.bean.GetCardDetailClient;
import com.jaldara.mena.ui.components.CustomButton;
import com.jaldara.mena.ui.components.CustomTextView;
import com.jaldara.mena.ui.dialogfragments.BaseDialogFragment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;

import app.util.AppLogger;
import app.util.AppUtils;
import app.util.CountryCache;
import app.util.LocaleHelper;
import app.util.LoyaltyCardDao;
import util.QrCodeBitmapEncoder;

public class PayBarcodeDialog extends BaseDialogFragment implements OnClickListener {

    @SuppressWarnings( "unused" )
    private static PayBarcodeDialog instance = null;

    private View rootView;

    /**
     * Holds the window brightness that was in effect before the most recent setScreenBrightness
     * call; onDismiss restores it.
     */
    private float originalBrightness;

    @Override
    public View onCreateView( final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState ) {
        rootView = inflater.inflate( R.layout.fragment_pay_barcode, container, false );

        return rootView;
    }

    @Override
    public void onViewCreated( final View view, final Bundle savedInstanceState ) {
        super.onViewCreated( view, savedInstanceState );
        CustomButton closeButton = (CustomButton) view.findViewById( R.id.close_button );
        closeButton.setOnClickListener( this );
    }

    /**
     * Runs each time the dialog starts, so the label, balance, code and brightness are applied
     * again on every start.
     */
    @Override
    public void onStart() {
        super.onStart();

        ImageView image = (ImageView) rootView.findViewById( R.id.barcode_image );
        CustomTextView balanceTextView = (CustomTextView) rootView.findViewById( R.id.balance_text );
        String currencyStr = CountryCache.getCurrencyCode();
        GetCardDetailClient cardDetail = LoyaltyCardDao.getLoyaltyCard();
        // Sixteen zeros are used when no card is stored, so a code is still produced; the label
        // and balance are then left as the layout defines them.
        String cardNumber = "0000000000000000";
        if ( cardDetail != null ) {
            cardNumber = cardDetail.getCardNumber();
            // Keeps the characters from index 12 onward, which for a sixteen-character number are
            // the last four. A number shorter than twelve characters throws
            // StringIndexOutOfBoundsException.
            String cardNumberStr = cardNumber.substring( 12 );
            setLabelText( rootView, R.id.card_number_text, R.string.card_number_text, cardNumberStr );
            // For the ar-KW locale the amount comes before the currency code; every other locale
            // puts the code first.
            if ( "ar-KW".equals( LocaleHelper.getCurrentLocale() ) ) {
                balanceTextView.setText( AppUtils.formatAmount( cardDetail.getBalance() ) + " " + currencyStr );
            }
            else {
                balanceTextView.setText( currencyStr + " " + AppUtils.formatAmount( cardDetail.getBalance() ) );
            }
        }

        // QR payload: the card number left-aligned and space-padded to 20 characters, then the
        // design id, then the expiry. For example "1234567890123456" becomes "1234567890123456"
        // plus four spaces. With no stored card it is the padded default number alone.
        Bitmap barcodeBitmap = generateBarcode( String.format( "%-20s", cardNumber )
                + ( cardDetail != null ? cardDetail.getCardDesignId() + cardDetail.getExpiryDate() : "" ) );
        // A null bitmap means encoding failed; the image is then left as it was and stays
        // unclickable.
        if ( barcodeBitmap != null ) {
            image.setImageBitmap( barcodeBitmap );
            image.setClickable( true );
            image.setOnClickListener( this );
        }
        // Window screenBrightness takes values from 0 to 1, so 1 is full brightness.
        setScreenBrightness( 1 );

    }

    /**
     * Loads a format string resource and fills its placeholder through String.format, for example
     * a "%s" pattern given "3456".
     */
    private void setLabelText( final View parentView, final int textViewId, final int formatStringId, final String replacingText ) {
        Resources resource = getResources();
        CustomTextView textView = (CustomTextView) parentView.findViewById( textViewId );
        String labelText = resource.getString( formatStringId );
        labelText = String.format( labelText, replacingText );
        textView.setText( labelText );
    }

    private void setScreenBrightness( final float brightness ) {

        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        originalBrightness = lp.screenBrightness;
        lp.screenBrightness = brightness;
        getActivity().getWindow().setAttributes( lp );
    }

    @Override
    public void onClick( final View view ) {
        switch ( view.getId() ) {
        case R.id.close_button:
            dismiss();
            break;
        case R.id.barcode_image:
            dismiss();
            break;
        default:
            break;
        }

    }

    /**
     * Logs the payload at debug level, then encodes it as a QR code whose size is 121 dp converted
     * to pixels for the device, for example 242 px at a density of 2. A WriterException yields
     * null instead of propagating.
     */
    private Bitmap generateBarcode( final String barcodeStr ) {
        AppLogger.debug( "", barcodeStr );
        Bitmap bitmap = null;
        int smallerDimension = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 121, getResources().getDisplayMetrics() );
        QrCodeBitmapEncoder qrCodeEncoder = new QrCodeBitmapEncoder( barcodeStr, null, "TEXT_TYPE", BarcodeFormat.QR_CODE.toString(), smallerDimension );

        try {
            bitmap = qrCodeEncoder.encode();
        }
        catch ( WriterException e ) {
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * Puts back the brightness recorded when onStart raised it to full.
     */
    @Override
    public void onDismiss( final DialogInterface dialog ) {
        super.onDismiss( dialog );
        setScreenBrightness( originalBrightness );
    }

}
