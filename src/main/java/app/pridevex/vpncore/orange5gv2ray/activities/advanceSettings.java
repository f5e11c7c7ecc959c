/*
 * Builds the advanced settings screen and writes each user edit straight into the shared
 * configuration returned by getConfig. onCreate themes the toolbar, looks up nine text fields,
 * nine input layouts, eleven rows and nine check boxes, and attaches their listeners. Only after
 * that does it fill the fields and boxes from the stored configuration. Row taps go through
 * onRowClicked, box taps through onCheckBoxClicked, and the preferences button through
 * showPrefsDialog. When SettingsStore.isActive reports true at creation, the fields and boxes are
 * disabled, row taps no longer toggle, and the dialog is not shown.
 */
package app.pridevex.vpncore.orange5gv2ray.activities;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;

import unnamed.DrawableIds;
import unnamed.LayoutIds;
import unnamed.SettingsStore;
import unnamed.NetworkUtils;
import unnamed.ProxyConfigDialog;
import unnamed.StringDecoder;
import unnamed.StringRes;
import unnamed.ViewIds;

public class advanceSettings extends OpenVPNClientBase {

    /**
     * Loop counters for the lookup loops in onCreate, kept as fields rather than locals. After
     * onCreate they hold the final counts: rowIndex 11, and checkBoxIndex, editIndex and
     * layoutIndex 9 each.
     */
    public int rowIndex = 0;
    public int checkBoxIndex = 0;
    public int editIndex = 0;
    public int layoutIndex = 0;
    /**
     * onCreate fills slots 0 to 8, and slot 9 stays null. Slots 1 to 7 mirror option flags 1 to 7
     * in the configuration.
     */
    public final CheckBox[] checkBoxes = new CheckBox[10];
    /**
     * onCreate fills only slots 0 to 10, so slots 11 and 12 stay null.
     */
    public final View[] rowViews = new View[13];
    /**
     * Parallel to inputLayouts: index i holds the field with id inputField i, and inputLayouts[i]
     * holds inputLayout i.
     */
    public final EditText[] editTexts = new EditText[9];
    public final TextInputLayout[] inputLayouts = new TextInputLayout[9];

    public final boolean invert(final boolean checked) {
        return !checked;
    }

    // When locked, a row tap does not toggle the box but still stores its current state.
    public final void onRowClicked(boolean locked, final View view) {
        // Only rows 1 to 5 have a branch, so a tap on rows 0 or 6 to 10 changes nothing.
        if (view.getId() == ViewIds.optionRow1) {
            if (!locked) {
                // The row received the tap, not the box, so the box has to be flipped in code
                // here.
                this.checkBoxes[1].setChecked(this.invert(this.checkBoxes[1].isChecked()));
            }
            // The value is stored after the toggle so the configuration matches what the box now
            // shows. For example, an unchecked box 1 tapped while unlocked becomes checked and
            // stores true.
            this.getConfig().setOption1Enabled(this.checkBoxes[1].isChecked());
        } else if (view.getId() == ViewIds.optionRow2) {
            if (!locked) {
                this.checkBoxes[2].setChecked(this.invert(this.checkBoxes[2].isChecked()));
            }
            this.getConfig().setOption2Enabled(this.checkBoxes[2].isChecked());
        } else if (view.getId() == ViewIds.optionRow3) {
            if (!locked) {
                this.checkBoxes[3].setChecked(this.invert(this.checkBoxes[3].isChecked()));
            }
            this.getConfig().setOption3Enabled(this.checkBoxes[3].isChecked());
        } else if (view.getId() == ViewIds.optionRow4) {
            if (!locked) {
                this.checkBoxes[4].setChecked(this.invert(this.checkBoxes[4].isChecked()));
            }
            this.getConfig().setOption4Enabled(this.checkBoxes[4].isChecked());
        } else if (view.getId() == ViewIds.optionRow5) {
            if (!locked) {
                this.checkBoxes[5].setChecked(this.invert(this.checkBoxes[5].isChecked()));
            }
            this.getConfig().setOption5Enabled(this.checkBoxes[5].isChecked());
        }
    }

    /**
     * A check box has already flipped itself when its click arrives, so this only copies the new
     * state into the configuration. Boxes are disabled while locked, so this runs only when
     * unlocked. Boxes 0 and 8 reach no branch.
     */
    public final void onCheckBoxClicked(final View view) {
        if (view.getId() == ViewIds.optionCheckBox1) {
            this.getConfig().setOption1Enabled(this.checkBoxes[1].isChecked());
        } else if (view.getId() == ViewIds.optionCheckBox2) {
            this.getConfig().setOption2Enabled(this.checkBoxes[2].isChecked());
        } else if (view.getId() == ViewIds.optionCheckBox3) {
            this.getConfig().setOption3Enabled(this.checkBoxes[3].isChecked());
        } else if (view.getId() == ViewIds.optionCheckBox4) {
            this.getConfig().setOption4Enabled(this.checkBoxes[4].isChecked());
        } else if (view.getId() == ViewIds.optionCheckBox5) {
            this.getConfig().setOption5Enabled(this.checkBoxes[5].isChecked());
        } else if (view.getId() == ViewIds.optionCheckBox6) {
            this.getConfig().setOption6Enabled(this.checkBoxes[6].isChecked());
        } else if (view.getId() == ViewIds.optionCheckBox7) {
            this.getConfig().setOption7Enabled(this.checkBoxes[7].isChecked());
        }
    }

    /**
     * The dialog and its refresh callback over the two views are built even when locked, but the
     * dialog is shown only when unlocked. The view argument is not read.
     */
    public final void showPrefsDialog(TextView ProxyView, TextView SniView, boolean locked, final View view) {
        final ProxyConfigDialog proxyConfigDialog = new ProxyConfigDialog(this);
        proxyConfigDialog.setListener(new PrefsRefreshCallback(this, ProxyView, SniView));
        if (!locked) {
            proxyConfigDialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back starts OpenVPNClient without a transition animation, then finishes this screen
        // before the default back handling runs.
        final Intent intent = new Intent(this, OpenVPNClient.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        finish();
        super.onBackPressed();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The status bar, toolbar, input box strokes, check box tints and header text all take
        // this same theme color from the configuration.
        this.getWindow().setStatusBarColor(this.getConfig().getThemeColor());
        this.setContentView(LayoutIds.advanceSettings);
        final Toolbar toolbar = (Toolbar) this.findViewById(ViewIds.toolbar);
        toolbar.setTitle(this.resString(StringRes.hostKey));
        toolbar.setSubtitle(StringDecoder.decode("", ""));
        toolbar.setBackgroundColor(this.getConfig().getThemeColor());
        // Light themes get black toolbar text and the dark back arrow; dark themes get white text
        // and the light arrow.
        toolbar.setTitleTextColor(this.getConfig().isLightTheme() ? Color.BLACK : Color.WHITE);
        toolbar.setSubtitleTextColor(this.getConfig().isLightTheme() ? Color.BLACK : Color.WHITE);
        toolbar.setNavigationIcon(this.getConfig().isLightTheme() ? DrawableIds.backArrowDark : DrawableIds.backArrowLight);
        this.setSupportActionBar(toolbar);
        // The toolbar arrow only finishes this screen. Unlike the hardware back button, it does
        // not start OpenVPNClient.
        toolbar.setNavigationOnClickListener(view -> finish());
        try {
            // Each id array is read by position in the loops below, so a position becomes the
            // index into the matching view array. rows has 11 entries; checkboxes, inputs and
            // edits have 9 each.
            final int[] rows = {
                    ViewIds.optionRow0,
                    ViewIds.optionRow1,
                    ViewIds.optionRow2,
                    ViewIds.optionRow3,
                    ViewIds.optionRow4,
                    ViewIds.optionRow5,
                    ViewIds.optionRow6,
                    ViewIds.optionRow7,
                    ViewIds.optionRow8,
                    ViewIds.optionRow9,
                    ViewIds.optionRow10};

            final int[] checkboxes = {
                    ViewIds.optionCheckBox0,
                    ViewIds.optionCheckBox1,
                    ViewIds.optionCheckBox2,
                    ViewIds.optionCheckBox3,
                    ViewIds.optionCheckBox4,
                    ViewIds.optionCheckBox5,
                    ViewIds.optionCheckBox6,
                    ViewIds.optionCheckBox7,
                    ViewIds.optionCheckBox8
            };
            final int[] inputs = {
                    ViewIds.inputLayout0,
                    ViewIds.inputLayout1,
                    ViewIds.inputLayout2,
                    ViewIds.inputLayout3,
                    ViewIds.inputLayout4,
                    ViewIds.inputLayout5,
                    ViewIds.inputLayout6,
                    ViewIds.inputLayout7,
                    ViewIds.inputLayout8};
            final int[] edits = {
                    ViewIds.inputField0,
                    ViewIds.inputField1,
                    ViewIds.inputField2,
                    ViewIds.inputField3,
                    ViewIds.inputField4,
                    ViewIds.inputField5,
                    ViewIds.inputField6,
                    ViewIds.inputField7,
                    ViewIds.inputField8};
            // The lock state is read once and captured by the listeners below. It stays fixed
            // while this screen is open, even if the store later reports otherwise.
            boolean locked = SettingsStore.isActive();
            // When locked, the fields stay visible but disabled. Text size is given in dp, here 9
            // dp.
            for (editIndex = 0; editIndex < this.editTexts.length; ++editIndex) {
                this.editTexts[editIndex] = (EditText) this.findViewById(edits[editIndex]);
                this.editTexts[editIndex].setEnabled(!locked);
                this.editTexts[editIndex].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9.0F);
            }
            for (layoutIndex = 0; layoutIndex < this.inputLayouts.length; ++layoutIndex) {
                this.inputLayouts[layoutIndex] = (TextInputLayout) this.findViewById(inputs[layoutIndex]);
                this.inputLayouts[layoutIndex].setBoxStrokeColor(this.getConfig().getThemeColor());
            }
            // Each watcher rereads and trims its field and stores it on every text change.
            // afterTextChanged and beforeTextChanged do nothing.
            this.editTexts[0].addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    final String value = editTexts[0].getText().toString().trim();
                    getConfig().setField0(value);
                }

                @Override
                public void afterTextChanged(Editable s) {
                }

                @Override
                public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
                }
            });
            // Fields 1 and 2 are two halves of one value. A change in either one rejoins both
            // around a decoded separator and stores the result through setMainRemote. For example,
            // "a" and "b" are stored as "a", then the separator, then "b".
            this.editTexts[1].addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    final String p1 = editTexts[1].getText().toString().trim();
                    final String p2 = editTexts[2].getText().toString().trim();
                    getConfig().setMainRemote(p1 + StringDecoder.decode("", "") + p2);
                }

                @Override
                public void afterTextChanged(Editable s) {
                }

                @Override
                public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
                }
            });
            // Uses the same join as field 1's watcher, so the stored value updates whichever half
            // is edited.
            this.editTexts[2].addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    final String p1 = editTexts[1].getText().toString().trim();
                    final String p2 = editTexts[2].getText().toString().trim();
                    getConfig().setMainRemote(p1 + StringDecoder.decode("", "") + p2);
                }

                @Override
                public void afterTextChanged(Editable s) {
                }

                @Override
                public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
                }
            });
            this.editTexts[4].addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    final String value = editTexts[4].getText().toString().trim();
                    getConfig().setField4(value);
                }

                @Override
                public void afterTextChanged(Editable s) {
                }

                @Override
                public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
                }
            });
            this.editTexts[5].addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    final String value = editTexts[5].getText().toString().trim();
                    try {
                        // An empty field parses a decoded default instead. Text that is not a
                        // whole number, such as "12a", or one beyond int range, such as
                        // "99999999999", throws and is ignored, so the last stored number stays.
                        getConfig().setField5(Integer.parseInt(value.isEmpty() ? StringDecoder.decode("", "") : value));
                    } catch (NumberFormatException ignored) {
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }

                @Override
                public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
                }
            });

            this.editTexts[6].addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    final String value = editTexts[6].getText().toString().trim();
                    getConfig().setField6(value);
                }

                @Override
                public void afterTextChanged(Editable s) {
                }

                @Override
                public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
                }
            });
            this.editTexts[7].addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    final String value = editTexts[7].getText().toString().trim();
                    getConfig().setField7(value);
                }

                @Override
                public void afterTextChanged(Editable s) {
                }

                @Override
                public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
                }
            });
            this.editTexts[8].addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    final String value = editTexts[8].getText().toString().trim();
                    try {
                        // Parses the same way as field 5: empty text uses the decoded default, and
                        // non-numeric or out-of-range text leaves the stored value unchanged.
                        getConfig().setField8(Integer.parseInt(value.isEmpty() ? StringDecoder.decode("", "") : value));
                    } catch (NumberFormatException ignored) {
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }

                @Override
                public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
                }
            });

            // The loop bounds are the literals 11 and 9, matching the id arrays rather than the
            // larger view arrays. Each row listener captures the lock flag read above.
            for (rowIndex = 0; rowIndex < 11; ++rowIndex) {
                this.rowViews[rowIndex] = this.findViewById(rows[rowIndex]);
                this.rowViews[rowIndex].setOnClickListener(view -> this.onRowClicked(locked, view));
            }

            // Boxes are tinted with the theme color whether or not they are locked and disabled.
            for (checkBoxIndex = 0; checkBoxIndex < 9; ++checkBoxIndex) {
                this.checkBoxes[checkBoxIndex] = (CheckBox) this.findViewById(checkboxes[checkBoxIndex]);
                this.checkBoxes[checkBoxIndex].setOnClickListener(view -> this.onCheckBoxClicked(view));
                this.checkBoxes[checkBoxIndex].setEnabled(!locked);
                this.checkBoxes[checkBoxIndex].setButtonTintList(ColorStateList.valueOf(this.getConfig().getThemeColor()));
            }
            final TextView ProxyView = (TextView) this.findViewById(ViewIds.proxyText);
            final TextView SniView = (TextView) this.findViewById(ViewIds.sniText);
            // These are the same preference reads that PrefsRefreshCallback makes, so the two
            // views show the same kind of text before and after the dialog.
            ProxyView.setText(StringDecoder.decode("", "") + this.getPref().getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
            SniView.setText(StringDecoder.decode("", "") + this.getPref().getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
            // The listener passes these exact views and the lock flag, so the dialog's callback
            // refreshes the views on this screen.
            this.findViewById(ViewIds.prefsButton).setOnClickListener(view -> this.showPrefsDialog(ProxyView, SniView, locked, view));
            // getServerParts must return at least two entries, because indexes 0 and 1 are read
            // below. Fewer would throw and land in the catch at the end.
            final String[] v2lines = this.getConfig().getServerParts();
            // The watchers are already attached, so each setText here fires its watcher and writes
            // the value back to the configuration. Setting field 1 briefly joins it with whatever
            // field 2 holds until field 2 is set on the next lines.
            this.editTexts[0].setText(this.getConfig().getField0());
            this.editTexts[1].setText(v2lines[0]);
            this.editTexts[2].setText(v2lines[1]);
            this.editTexts[4].setText(this.getConfig().getField4());
            // Numbers are shown as decimal text. Setting the text fires the watcher, which parses
            // the same number back and stores it unchanged.
            this.editTexts[5].setText(String.valueOf(this.getConfig().getField5()));
            this.editTexts[6].setText(this.getConfig().getField6());
            this.editTexts[7].setText(this.getConfig().getField7());
            this.editTexts[8].setText(String.valueOf(this.getConfig().getField8()));
            // setChecked does not fire the click listeners, so restoring box states here writes
            // nothing back to the configuration.
            this.checkBoxes[1].setChecked(this.getConfig().isOption1Enabled());
            this.checkBoxes[2].setChecked(this.getConfig().isOption2Enabled());
            this.checkBoxes[3].setChecked(this.getConfig().isOption3Enabled());
            this.checkBoxes[4].setChecked(this.getConfig().isOption4Enabled());
            this.checkBoxes[5].setChecked(this.getConfig().isOption5Enabled());
            this.checkBoxes[6].setChecked(this.getConfig().isOption6Enabled());
            this.checkBoxes[7].setChecked(this.getConfig().isOption7Enabled());
            ((TextView) this.findViewById(ViewIds.headerText)).setTextColor(this.getConfig().getThemeColor());
        } catch (Exception e) {
            // Any failure above ends setup at that point and is reported as a toast with the
            // exception's message. Examples are a view id missing from the layout, which gives
            // null and then a NullPointerException, or too few server parts. Views set up before
            // the failure keep their state and listeners.
            NetworkUtils.showToast(StringDecoder.decode("", ""), e.getMessage());
        }
    }
}
