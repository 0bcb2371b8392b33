/*
 * Watches every text edit, rebuilds the set of chosen recipients from the library's chips, and
 * calls the listener only when that set differs from the last one seen. Typing that adds or
 * removes no chip therefore raises nothing. setChosenRecipients clears the field and re-adds
 * chips, and those edits pass through the same watcher.
 */
package com.jaldara.mena.ui.components;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import com.android.ex.chips.RecipientEntry;
import com.android.ex.chips.recipientchip.DrawableRecipientChip;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The chips field of the gift screens: the library's RecipientEditTextView with the members those
 * screens call on it, the chosen recipients as a set and a listener told when the chips change.
 */
public class RecipientEditTextView extends com.android.ex.chips.RecipientEditTextView {

    public interface IChipListener {
        void onDataChanged();
    }

    private IChipListener chipListener;
    /**
     * Starts empty, so the first edit that yields any chip counts as a change. Set equality
     * compares membership only, so reordering chips alone never fires.
     */
    private Set<RecipientEntry> lastRecipients = new LinkedHashSet<RecipientEntry>();

    public RecipientEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Rebuilt on each edit; typing letters into an unfinished entry leaves the chip
                // set equal, so nothing fires.
                Set<RecipientEntry> recipients = getChosenRecipients();
                if (!recipients.equals(lastRecipients)) {
                    // Stored before the listener runs, so a listener that edits the field sees the
                    // new baseline and is not told again about the same set.
                    lastRecipients = recipients;
                    // With no listener the baseline still moves, so a listener set later hears
                    // only later changes.
                    if (chipListener != null) {
                        chipListener.onDataChanged();
                    }
                }
            }
        });
    }

    public void setChipListener(IChipListener listener) {
        chipListener = listener;
    }

    /** The entries of the chips in the order they stand in the field. */
    public Set<RecipientEntry> getChosenRecipients() {
        Set<RecipientEntry> recipients = new LinkedHashSet<RecipientEntry>();
        DrawableRecipientChip[] chips = getSortedRecipients();
        // A null chip array is treated as no chips and gives an empty set.
        if (chips != null) {
            for (DrawableRecipientChip chip : chips) {
                // A set drops any entry equal to one already added, so the result can hold fewer
                // entries than there are chips.
                recipients.add(chip.getEntry());
            }
        }
        return recipients;
    }

    /** Replaces the field's content with one chip per entry. */
    public void setChosenRecipients(Set<RecipientEntry> recipients) {
        // setText runs the watcher, so if chips were present the listener is told once with an
        // empty set before any entry is added.
        setText("");
        // Entries are added in the given set's order; a null set throws here.
        for (RecipientEntry entry : recipients) {
            addRecipient(entry);
        }
    }
}
