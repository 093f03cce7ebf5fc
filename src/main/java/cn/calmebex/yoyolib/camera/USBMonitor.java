/*
 * Tracks USB devices through Android's UsbManager for one OnDeviceConnectListener. register()
 * hooks a single receiver onto the permission, attach and detach broadcasts. requestPermission
 * either reports an existing grant at once or asks the system, whose answer comes back through
 * that receiver to notifyPermission. openDevice opens a connection once per device name and keeps
 * it in mCtrlBlocks; the detach branch and destroy() take entries out again, telling onDisconnect
 * before closing each connection. The map is guarded by the monitor's own lock, while the detach
 * branch calls the listener after leaving that lock; call register() before relying on broadcasts
 * and destroy() when done.
 */
package cn.calmebex.yoyolib.camera;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Watches the USB devices through UsbManager: attach/detach, permission requests and opened
 * devices.
 */
public class USBMonitor {
    /**
     * The same action is put on the PendingIntent and in the receiver's filter, so the system's
     * answer to requestPermission comes back to mUsbReceiver.
     */
    private static final String ACTION_USB_PERMISSION = "cn.calmebex.yoyolib.USB_PERMISSION";

    private final Context mContext;
    private final UsbManager mUsbManager;
    private final OnDeviceConnectListener mOnDeviceConnectListener;
    private OnUsbDeviceListener mUsbDeviceListener;
    /** Opened devices by device name. */
    private final Map<String, UsbControlBlock> mCtrlBlocks = new HashMap<>();
    /**
     * Keeps the receiver registered at most once and unregistered only while registered;
     * unregistering a receiver that is not registered throws IllegalArgumentException.
     */
    private boolean mRegistered;

    public USBMonitor(Context context, OnDeviceConnectListener listener) {
        mContext = context;
        mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        mOnDeviceConnectListener = listener;
    }

    public synchronized void register() {
        if (mRegistered) {
            return;
        }
        IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        // From Android 13 a runtime receiver needs an explicit export flag; not exported limits
        // senders to this app and the system.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(mUsbReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(mUsbReceiver, filter);
        }
        mRegistered = true;
    }

    /**
     * Stops watching and closes every device opened through this monitor.
     */
    public synchronized void destroy() {
        if (mRegistered) {
            mContext.unregisterReceiver(mUsbReceiver);
            mRegistered = false;
        }
        // Iterates a copy so that a listener calling back into this monitor cannot change the map
        // under the loop.
        for (UsbControlBlock block : new ArrayList<>(mCtrlBlocks.values())) {
            mOnDeviceConnectListener.onDisconnect(block.mDevice, block);
            block.close();
        }
        mCtrlBlocks.clear();
    }

    public void setUsbDeviceListener(OnUsbDeviceListener listener) {
        mUsbDeviceListener = listener;
    }

    /**
     * Every attached USB device; null when this system has no USB host service.
     */
    public List<UsbDevice> getDeviceList() {
        // Null when getSystemService gave no USB service for this context.
        if (mUsbManager == null) {
            return null;
        }
        // A fresh list, so the caller may change it without touching the manager's map.
        return new ArrayList<>(mUsbManager.getDeviceList().values());
    }

    /**
     * Asks the user for access to device; the answer goes to the UsbDeviceListener. Returns whether
     * access is already granted (the listener is then told at once).
     */
    public boolean requestPermission(UsbDevice device) {
        // An existing grant skips the dialog: the UsbDeviceListener hears true before this method
        // returns true.
        if (mUsbManager.hasPermission(device)) {
            notifyPermission(device, true);
            return true;
        }
        // Limited to this package so the broadcast reaches the not-exported receiver registered in
        // register().
        Intent intent = new Intent(ACTION_USB_PERMISSION).setPackage(mContext.getPackageName());
        // From Android 12 a PendingIntent must declare its mutability; it is mutable so the system
        // can add EXTRA_DEVICE and EXTRA_PERMISSION_GRANTED when it fires.
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0;
        mUsbManager.requestPermission(device, PendingIntent.getBroadcast(mContext, 0, intent, flags));
        return false;
    }

    /**
     * Opens device (access must be granted); a device already open here is returned as is.
     */
    public synchronized UsbControlBlock openDevice(UsbDevice device) {
        // Keyed by device name, for example /dev/bus/usb/001/002; a second call returns the same
        // block and does not call onConnect again.
        UsbControlBlock block = mCtrlBlocks.get(device.getDeviceName());
        if (block != null) {
            return block;
        }
        UsbDeviceConnection connection = mUsbManager.openDevice(device);
        // UsbManager.openDevice returns null when no connection can be made; this turns that into
        // an exception, so callers must have access first.
        if (connection == null) {
            throw new IllegalStateException("cannot open " + device.getDeviceName());
        }
        block = new UsbControlBlock(device, connection);
        mCtrlBlocks.put(device.getDeviceName(), block);
        // createNew is always true here, since an existing block returned earlier.
        mOnDeviceConnectListener.onConnect(device, block, true);
        return block;
    }

    private void notifyPermission(UsbDevice device, boolean granted) {
        // A refusal also goes to onCancel; a grant only reaches the UsbDeviceListener.
        if (!granted) {
            mOnDeviceConnectListener.onCancel(device);
        }
        if (mUsbDeviceListener != null) {
            mUsbDeviceListener.onResult(device, granted);
        }
    }

    private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            // Broadcasts without a device extra are ignored.
            if (device == null) {
                return;
            }
            String action = intent.getAction();
            if (ACTION_USB_PERMISSION.equals(action)) {
                notifyPermission(device, intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false));
            } else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                mOnDeviceConnectListener.onAttach(device);
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                UsbControlBlock block;
                // Takes the same lock as openDevice and destroy, so a detached block is removed
                // once and closed by only one path.
                synchronized (USBMonitor.this) {
                    block = mCtrlBlocks.remove(device.getDeviceName());
                }
                if (block != null) {
                    mOnDeviceConnectListener.onDisconnect(device, block);
                    block.close();
                }
                // onDettach runs for every detached device, opened or not, after any onDisconnect.
                mOnDeviceConnectListener.onDettach(device);
            }
        }
    };

    public interface OnDeviceConnectListener {
        void onAttach(UsbDevice device);

        void onConnect(UsbDevice device, UsbControlBlock ctrlBlock, boolean createNew);

        void onDisconnect(UsbDevice device, UsbControlBlock ctrlBlock);

        void onDettach(UsbDevice device);

        void onCancel(UsbDevice device);
    }

    /**
     * Answer to a permission request: true = granted.
     */
    public interface OnUsbDeviceListener {
        void onResult(UsbDevice device, boolean isSuccess);
    }

    /**
     * An opened USB device.
     */
    public static class UsbControlBlock {
        /**
         * The connection stays owned by the monitor; close() is package-private, so only
         * USBMonitor closes it when a device is dropped.
         */
        private final UsbDevice mDevice;
        private final UsbDeviceConnection mConnection;

        UsbControlBlock(UsbDevice device, UsbDeviceConnection connection) {
            mDevice = device;
            mConnection = connection;
        }

        /**
         * The raw descriptor of the open connection, of the kind CameraUtils.RunUvcFd takes; it is
         * valid only until the monitor closes the block.
         */
        public int getFileDescriptor() {
            return mConnection.getFileDescriptor();
        }

        void close() {
            mConnection.close();
        }
    }
}
