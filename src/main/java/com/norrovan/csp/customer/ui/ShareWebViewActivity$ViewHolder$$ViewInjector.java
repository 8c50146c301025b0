/*
 * Fills ShareWebViewActivity.ViewHolder's QR code image, referee caption and close button from the
 * inflated share dialog view. findRequiredView fails if any of the three ids is missing. Reset
 * clears all three fields.
 */
package com.norrovan.csp.customer.ui;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrovan.csp.customer.R;

public class ShareWebViewActivity$ViewHolder$$ViewInjector
{
  public static void inject(ButterKnife.Finder finder, ShareWebViewActivity.ViewHolder holder, Object source)
  {
    holder.QRCodeImageView = ((ImageView)finder.findRequiredView(source, R.id.QRCodeImageView, "field 'QRCodeImageView'"));
    holder.refereeCaption = ((TextView)finder.findRequiredView(source, R.id.refereeCaption, "field 'refereeCaption'"));
    holder.closeButton = ((ImageView)finder.findRequiredView(source, R.id.closeButton, "field 'closeButton'"));
  }
  
  public static void reset(ShareWebViewActivity.ViewHolder holder)
  {
    holder.QRCodeImageView = null;
    holder.refereeCaption = null;
    holder.closeButton = null;
  }
}
