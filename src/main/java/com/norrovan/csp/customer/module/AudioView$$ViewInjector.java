/*
 * Fills AudioView's three view fields with children of the source found by resource id through
 * ButterKnife's Finder, and reset sets them back to null. Each lookup passes a field description
 * that findRequiredView uses when the view is missing.
 */
package com.norrovan.csp.customer.module;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrovan.csp.customer.R;

public class AudioView$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final com.norrovan.csp.customer.module.AudioView target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.play_audio_status, "field 'mPlayAudioStatus'");
        target.mPlayAudioStatus = (TextView) view;

        view = finder.findRequiredView(source, R.id.play_audio_btn, "field 'mPlayAudioBtn'");
        target.mPlayAudioBtn = (ImageView) view;

        // The mAudioStatus field is bound to the audio_length view.
        view = finder.findRequiredView(source, R.id.audio_length, "field 'mAudioStatus'");
        target.mAudioStatus = (TextView) view;
    }

    public static void reset(com.norrovan.csp.customer.module.AudioView target) {
        target.mPlayAudioStatus = null;
        target.mPlayAudioBtn = null;
        target.mAudioStatus = null;
    }
}
