package app.pridevex.vpncore.orange5gv2ray.activities;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import app.pridevex.vpncore.orange5gv2ray.utils.PrefUtil;
import app.pridevex.vpncore.orange5gv2ray.view.LinearInView;
import app.pridevex.vpncore.orange5gv2ray.view.LinearOutView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.navigation.NavigationView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;
import org.polaric.md_colorfragment.ColorChooserFragment;

import unnamed.AnimationStyles;
import unnamed.Base642;
import unnamed.ConfigRestorer;
import unnamed.FileUtils;
import unnamed.HistoryAdapter;
import unnamed.LayoutIds;
import unnamed.NetworkUtils;
import unnamed.RemoteFetcher;
import unnamed.StringDecoder;
import unnamed.StringTable2;
import unnamed.ViewIds;
import unnamed.VpnStatusEvents;

@SuppressLint("NewApi")
public class OpenVPNClient extends OpenVPNClientBase
		implements NavigationView.OnNavigationItemSelectedListener,
		ColorChooserFragment.ColorFragmentCallback, VpnStatusEvents.VpnEventListener, StringTable2,
		VpnStatusEvents.StatsListener,
		View.OnClickListener {
	public AlertDialog dialog;
	public boolean dataSynced = false;
	public static boolean forceRefresh = false;
	public TextView titleText, logText;
	public ImageView statusIcon;
	public HistoryAdapter connectionHelper;
	public LinearInView inView;
	public LinearOutView outView;
	public LinearLayout bottomLayout;
	public RecyclerView logList;
	public PrefUtil prefUtil;
	public ImageView logoImage;
	public BottomSheetBehavior bottomSheet;

	public float lastProgress = 0;
	public boolean configChanged = false;
	public boolean isSyncing = false;

	public final void showConnectionCheckDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		View v = LayoutInflater.from(this).inflate(LayoutIds.dialogLayout, null);
		dialog = new AlertDialog.Builder(this).create();

		final TextView title = (TextView) v.findViewById(ViewIds.titleId);
		final TextView message = (TextView) v.findViewById(ViewIds.messageId);
		final RelativeLayout button = (RelativeLayout) v.findViewById(ViewIds.buttonLayout);
		final TextView cancel = (TextView) v.findViewById(ViewIds.cancelButton);
		final TextView check = (TextView) v.findViewById(ViewIds.actionButton);

		message.setTextColor(this.getConfig().getTextColor());
		cancel.setTextColor(this.getConfig().getAccentColor());
		v.findViewById(ViewIds.divider).setBackgroundColor(this.getConfig().getAccentColor());
		button.setBackgroundTintList(ColorStateList.valueOf(this.getConfig().getAccentColor()));
		title.setTextColor(this.getConfig().isLightAccent() ? Color.BLACK : Color.WHITE);
		check.setTextColor(this.getConfig().isLightAccent() ? Color.BLACK : Color.WHITE);

		title.setText(StringDecoder.decode("", ""));
		message.setText(StringDecoder.decode("",
				""));
		check.setText(StringDecoder.decode("", ""));
		cancel.setText(StringDecoder.decode("", ""));

		button.setOnClickListener(view -> {
			message.setText(StringDecoder.decode("", ""));
			check.setEnabled(false);
			check.setText(StringDecoder.decode("", ""));
			new Handler().postDelayed(() -> {
				URL url;
				String successMessage;
				String errorMessage;
				try {
					url = new URL(StringDecoder.decode("",
							""));
					successMessage = StringDecoder.decode("",
							"");
					errorMessage = StringDecoder.decode(
							"",
							"");
				} catch (MalformedURLException e) {
					return;
				}
				try {
					HttpURLConnection connection = (HttpURLConnection) url.openConnection(
							new Proxy(Proxy.Type.HTTP, new InetSocketAddress(StringDecoder.decode("", ""), 80)));
					connection.setRequestMethod(StringDecoder.decode("", ""));
					connection.connect();
					connection.getContentLength();
					connection.setConnectTimeout(3000);
					InputStream inputStream = connection.getInputStream();
					int bytesRead = 0;
					byte[] buffer = new byte[4096];
					int bytes;
					while ((bytes = inputStream.read(buffer)) != -1) {
						bytesRead += bytes;
					}
					inputStream.markSupported();
					// a reply of exactly 333 bytes also counts as reachable
					if (bytesRead == 333) {
						message.setText(successMessage);
						check.setText(StringDecoder.decode("", ""));
						check.setEnabled(true);
					} else if (connection.getResponseCode() == 200) {
						message.setText(successMessage);
						check.setText(StringDecoder.decode("", ""));
						check.setEnabled(true);
					} else {
						inputStream.close();
						message.setText(errorMessage);
						check.setText(StringDecoder.decode("", ""));
						check.setEnabled(true);
					}
				} catch (IOException e) {
					check.setText(StringDecoder.decode("", ""));
					check.setEnabled(true);
					message.setText(errorMessage);
				}
			}, 1000);
		});
		cancel.setOnClickListener(OpenVPNClient.this::dismissDialog2);
		dialog.setView(v);
		dialog.setCancelable(false);
		dialog.getWindow().getAttributes().windowAnimations = AnimationStyles.dialogAnimation;
		dialog.show();
	}

	public final int getServerIndex() {
		if (this.getConfig().getConnectionMode().equals(StringDecoder.decode("", ""))) {
			return 0;
		} else {
			this.networkArrayDragaPosition().length();
			return 0;
		}
	}

	public final void showLoadingDialog() {
		View v = LayoutInflater.from(this).inflate(LayoutIds.dialogLayout, null);
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		final TextView title = (TextView) v.findViewById(ViewIds.titleId);
		final TextView message = (TextView) v.findViewById(ViewIds.messageId);
		final TextView button = (TextView) v.findViewById(ViewIds.actionButton);
		final RelativeLayout rootLayout = (RelativeLayout) v.findViewById(ViewIds.buttonLayout);

		v.findViewById(ViewIds.divider).setBackgroundColor(this.getConfig().getAccentColor());
		rootLayout.setBackgroundTintList(ColorStateList.valueOf(this.getConfig().getAccentColor()));

		message.setTextColor(this.getConfig().getTextColor());
		button.setTextColor(this.getConfig().isLightAccent() ? Color.BLACK : Color.WHITE);
		title.setTextColor(this.getConfig().isLightAccent() ? Color.BLACK : Color.WHITE);
		title.setText(StringDecoder.decode("", ""));
		button.setText(StringDecoder.decode("", ""));
		v.findViewById(ViewIds.cancelButton).setVisibility(View.GONE);
		rootLayout.setOnClickListener(v1 -> dialog.dismiss());
		String messageText = this.getPref().getString(StringTable2.KEY_MESSAGE, "");
		final Thread typingThread = new Thread(() -> OpenVPNClient.this.typeText(messageText, message));
		typingThread.start();
		dialog.setView(v);
		dialog.setCancelable(false);
		dialog.getWindow().getAttributes().windowAnimations = AnimationStyles.dialogAnimation;
		dialog.show();
	}

	public final void restoreSavedConfig() {
		try {
			ConfigRestorer.restore(this.getPref().getString(StringTable2.KEY_SAVED_CONFIG_NAME, ""),
					this.getPref().getString(StringTable2.KEY_SAVED_CONFIG_DATA, ""), getConfig().getStorageKey());
			dataSynced = false;
		} catch (Exception e) {
			// restoring is best effort; failures are ignored
		}

	}

	public final void syncServerData() {
		new NetworkUtils(this);
		isSyncing = true;
		String fetchUrl = this.getPref().getString(StringTable2.KEY_FETCH_URL, "");
		startLoadingAnimation();
		new RemoteFetcher(fetchUrl, getConfig().getConnectionMode(), forceRefresh, new RemoteFetcher.FetchCallback() {
			@Override
			public void onSuccess(String response) {
				OpenVPNClient.setSessionActive(OpenVPNClient.this, false);
				OpenVPNClient.startVpnLoop(OpenVPNClient.this);
				NetworkUtils.showToast(Base642.decode(StringDecoder.decode("", "")),
						Base642.decode(StringDecoder.decode("", "")));
			}

			@Override
			public void onFailure(String response) {
				OpenVPNClient.setSessionActive(OpenVPNClient.this, false);
				String decrypted = FileUtils.decryptSetting(response);
				OpenVPNClient.startVpnLoop(OpenVPNClient.this);

				try {
					JSONArray servers = new JSONArray();
					JSONArray networks = new JSONArray();
					JSONObject config = new JSONObject(decrypted);
					String fallback = "";
					if (OpenVPNClient.this.getConfig()
							.isNewVersion(config.getString(StringDecoder.decode("", "")),
									OpenVPNClient.this.getPref().getString(StringTable2.KEY_CONFIG_VERSION,
											StringDecoder.decode("", "")))) {
						if (config.getJSONArray(StringDecoder.decode("", "")).length() != 0) {
							for (int i = 0; i < config.getJSONArray(StringDecoder.decode("", "")).length(); ++i) {
								servers.put(config.getJSONArray(StringDecoder.decode("", ""))
										.getJSONObject(i));
							}
						}

						if (config.getJSONArray(StringDecoder.decode("", "")).length() != 0) {
							for (int i = 0; i < config.getJSONArray(StringDecoder.decode("", "")).length(); ++i) {
								networks.put(config.getJSONArray(StringDecoder.decode("", ""))
										.getJSONObject(i));
							}
						}

						if (config.getJSONArray(StringDecoder.decode("", "")).length() != 0) {
							for (int i = 0; i < config.getJSONArray(StringDecoder.decode("", "")).length(); ++i) {
								networks.put(config.getJSONArray(StringDecoder.decode("", ""))
										.getJSONObject(i));
							}
						}

						if (OpenVPNClient.this.addOrEditedServers().length() != 0) {
							for (int i = 0; i < OpenVPNClient.this.addOrEditedServers().length(); ++i) {
								servers.put(OpenVPNClient.this.addOrEditedServers().getJSONObject(i));
							}
						}

						if (OpenVPNClient.this.addOrEditedNetwork().length() != 0) {
							for (int i = 0; i < OpenVPNClient.this.addOrEditedNetwork().length(); ++i) {
								networks.put(OpenVPNClient.this.addOrEditedNetwork().getJSONObject(i));
							}
						}

						OpenVPNClient.this.getServerData().putData(StringDecoder.decode("", ""), servers.toString());
						OpenVPNClient.this.getNetworkData().putData(StringDecoder.decode("", ""), networks.toString());
						OpenVPNClient.this.loadServerArrayDragaPosition();
						OpenVPNClient.this.loadNetworkArrayDragaPosition();
						if (OpenVPNClient.this.getPref().getBoolean(StringDecoder.decode("", ""), false)
								&& OpenVPNClient.this.getPref().getBoolean(StringDecoder.decode("", ""), false)) {
							OpenVPNClient.this.getEditor().putBoolean(StringDecoder.decode("", ""), true).apply();
						} else {
							OpenVPNClient.this.getEditor().putBoolean(StringDecoder.decode("", ""), false).apply();
							OpenVPNClient.this.getEditor().putInt(StringTable2.KEY_SERVER_POSITION, OpenVPNClient.this.getPref().getInt(
									StringTable2.KEY_SERVER_POSITION, 0)).apply();
							OpenVPNClient.this.getEditor().putInt(StringTable2.KEY_NETWORK_POSITION, OpenVPNClient.this.getNetworkPositionN()).apply();
						}

						OpenVPNClient.this.getEditor().putString(StringTable2.KEY_CONFIG_VERSION, config.getString(StringDecoder.decode("", ""))).apply();
						OpenVPNClient.this.getEditor().putString(StringTable2.KEY_MESSAGE, config.getString(StringDecoder.decode("", ""))).apply();
						OpenVPNClient.this.getEditor().putString(StringTable2.KEY_REMOTE_TITLE, config.getString(StringDecoder.decode("", ""))).apply();
						OpenVPNClient.this.getEditor().putString(StringTable2.KEY_REMOTE_LINK, config.getString(StringDecoder.decode("", ""))).apply();
						OpenVPNClient.this.getEditor().putString(StringTable2.KEY_REMOTE_NOTICE, config.getString(StringDecoder.decode("", ""))).apply();
						OpenVPNClient.this.getEditor().putString(StringTable2.KEY_REMOTE_CONTACT, config.getString(StringDecoder.decode("", ""))).apply();
						OpenVPNClient.this.getEditor().putString(StringTable2.KEY_REMOTE_EXTRA, config.getString(StringDecoder.decode("", ""))).apply();
						OpenVPNClient.this.getEditor().putString(StringTable2.KEY_PAYLOAD, FileUtils.decryptWithStoredKey(config.getString(
								StringDecoder.decode("", "")))).apply();
						OpenVPNClient.this.getEditor().putString(StringTable2.KEY_SECURE_PAYLOAD,
								config.has(StringDecoder.decode("", ""))
										? Base642.decodeWithKey(
										FileUtils.decryptWithStoredKey(
												config.getString(StringDecoder.decode("", ""))
										),
										FileUtils.decodeHexWithAlphabet(
												Base642.alphabet
										)
								)
										: fallback)
								.apply();
						OpenVPNClient.this.getEditor().putString(StringTable2.KEY_OPTIONAL_PAYLOAD, config.has(StringDecoder.decode("", ""))
								? FileUtils.decryptWithStoredKey(config.getString(StringDecoder.decode("", "")))
								: fallback).apply();
						if (config.has(StringDecoder.decode("", ""))) {
							OpenVPNClient.importConfigJson(OpenVPNClient.this, config.getJSONArray(StringDecoder.decode("", "")).toString());
						}

						OpenVPNClient.this.getEditor().putBoolean(StringDecoder.decode("", ""),
								false).apply();
						OpenVPNClient.updateInputState(OpenVPNClient.this);
						OpenVPNClient.this.reLoad_Configs();
						OpenVPNClient.disconnectVpn(OpenVPNClient.this);
						OpenVPNClient.connectVpn(OpenVPNClient.this);
						OpenVPNClient.getTrafficText(OpenVPNClient.this).setText(String.format(StringDecoder.decode("", ""),
								config.getString(StringDecoder.decode("", ""))));
						OpenVPNClient.getServerLabel(OpenVPNClient.this).setText(
								StringTable2.MODE_LABELS[OpenVPNClient.this.getPref().getInt(StringDecoder.decode("", ""), 0)]);
						OpenVPNClient.saveCredentials(OpenVPNClient.this, StringDecoder.decode("", ""),
								config.getString(StringDecoder.decode("", "")));
						OpenVPNClient.this.submitReloadProfileIntent(OpenVPNClient.this.getPref().getString(StringDecoder.decode("", ""),
								StringDecoder.decode("", "")));
						return;
					}

					OpenVPNClient.saveCredentials(OpenVPNClient.this, StringDecoder.decode("", ""),
							OpenVPNClient.this.getPref().getString(StringTable2.KEY_MESSAGE, ""));
					return;
				} catch (Exception e) {
				}
				OpenVPNClient.setSessionActive(OpenVPNClient.this, false);
			}
		}).startLoading();
	}

}
