/*
 * Sends text reports over UDP to two endpoints, one for matches and one for groups, through a
 * lazily created singleton. initMatch and initGroupUpd create and bind the static sockets. They
 * must run before executeMatch or executeGroup, because each send uses the socket bound there.
 * Every execute call starts a new AsyncTask that encodes, addresses and sends one datagram off the
 * main thread.
 */
package net.bratezo.assist;

import android.os.AsyncTask;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class UdpUtil {
	private static UdpUtil instance;
	// 赛事
	private DatagramPacket packMatch;
	private static InetAddress serverAddressMatch = null;
	private static DatagramSocket socketMatch = null;
	// 跑团
	private DatagramPacket packGroup;
	private static InetAddress serverAddressGroup = null;
	private static DatagramSocket socketGroup = null;

	private UdpUtil() {
	}

	public static UdpUtil getInstance() {
		if (null == instance) {
			instance = new UdpUtil();
		}

		return instance;
	}

	public void initGroupUpd() {
		try {
			if (null==socketGroup) {
				// The socket is created unbound so that address reuse can be enabled before bind;
				// enabling it after binding would not affect that bind.
				socketGroup = new DatagramSocket(null);
				socketGroup.setReuseAddress(true);//端口循环使用
				socketGroup.bind(new InetSocketAddress(Constants.udpPortGroup));
			}
			
		} catch (Exception e) {
			// Failures are only printed; the socket may already be assigned at this point even
			// though binding did not finish.
			e.printStackTrace();
		}
	}

	public void initMatch() {
		try {
			if (null == socketMatch) {
				socketMatch = new DatagramSocket(null);
				socketMatch.setReuseAddress(true);// 端口循环使用
				socketMatch.bind(new InetSocketAddress(Constants.udpPortMatch));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void executeGroup(String pack) {
		new UdpGroupTask().execute(pack);
	}

	public void executeMatch(String pack) {
		new UdpMatchTask().execute(pack);
	}

	/**
	 * 上传跑动Udp数据（赛事）
	 */
	private class UdpMatchTask extends AsyncTask<String, Void, Boolean> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Boolean doInBackground(String... params) {
			LogUtil.debugLog("————————————赛事上报udp params="
					+ params[0]);
			try {
				String str = params[0];
				// getBytes uses the platform's default charset.
				byte[] data = str.getBytes();

				// The host name is resolved on every send; doing it here keeps the DNS lookup on
				// the background thread.
				serverAddressMatch = InetAddress.getByName(Constants.endpoints_udp_match);

				// The remote port is the same constant the local socket is bound to.
				packMatch = new DatagramPacket(data, data.length,
						serverAddressMatch, Constants.udpPortMatch);
				socketMatch.send(packMatch);
			} catch (Exception e) {
				e.printStackTrace();
				LogUtil.debugLog("———————————赛事上报udp e="+e.getMessage());
			}
			
			LogUtil.debugLog("———————————赛事上报udp请求结束");

			// Returns true even when sending failed; failures show only in the log, and
			// onPostExecute ignores the result.
			return true;
		}

		@Override
		protected void onPostExecute(Boolean isSuccess) {

		}
	}

	/**
	 * 上传跑动Udp数据(跑团)
	 */
	private class UdpGroupTask extends AsyncTask<String, Void, Boolean> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Boolean doInBackground(String... params) {
			LogUtil.debugLog("———————————跑团上报udp params="
					+ params[0]);
			try {
				String str = params[0];
				byte[] data = str.getBytes();

				serverAddressGroup = InetAddress.getByName(Constants.endpoints_udp_group);

				packGroup = new DatagramPacket(data, data.length,
						serverAddressGroup, Constants.udpPortGroup);
				socketGroup.send(packGroup);
			} catch (Exception e) {
				LogUtil.debugLog("———————————跑团上报udp e="+e.getMessage());
				e.printStackTrace();
			}
			
			LogUtil.debugLog("———————————跑团上报udp请求结束");

			return true;
		}

		@Override
		protected void onPostExecute(Boolean isSuccess) {

		}
	}
}
