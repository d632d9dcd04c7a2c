/*
 * Receives Bluetooth discovery callbacks and starts a BtConnection thread for each device address
 * not yet connected, creating it by reflection and starting it at once. The most recently created
 * connection is kept in a field, and service discovery sets its URL, which lets that thread open
 * the stream. Both the end of a service search and each connection's open notify the shared lock,
 * waking a thread that waits on it.
 */
package com.veltenia.bluetooth;

import com.veltenia.panels.Panel;

import java.util.Vector;

import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;

public final class DeviceDiscoverer implements DiscoveryListener {
    private Object lock;
    protected BtConnection connection;
    private Vector connections;
    private Vector pending;

    public DeviceDiscoverer() {
        this.lock = new Object();
        this.connections = new Vector();
        this.pending = new Vector();
    }

    public final void inquiryCompleted(int discType) {
    }
    
    /**
     * Devices are compared by Bluetooth address string, so a device reported twice is not
     * connected twice.
     */
    private boolean hasConnection(RemoteDevice device) {
        for (int i = 0; i < connections.size(); i++) {
            BtConnection c = (BtConnection)connections.elementAt(i);
            if (c.getDevice().getBluetoothAddress().equals(
                device.getBluetoothAddress())) {
                return true;
            }
        }
        return false;
    }
    
    private void connectPending() {
        while (!pending.isEmpty()) {
            RemoteDevice device = (RemoteDevice)pending.elementAt(0);
            pending.removeElement(device);
            
            if (!hasConnection(device)) {
                // Cleared first so that a failed reflective creation leaves it null and nothing is
                // attached or started.
                connection = null;
                try {
                    connection = (BtConnection)Class.forName(
                        "com.veltenia.bluetooth.BtConnection").newInstance();
                } catch (Exception ex) {
                }
                if (connection != null) {
                    connection.attach(this, device);
                    connections.addElement(connection);
                    connection.start();
                }
            }
        }
    }
    
    public final Object getLock() {
        return this.lock;
    }

    public final void deviceDiscovered(RemoteDevice device, DeviceClass dc) {
        pending.addElement(device);
        connectPending();
    }

    public final void serviceSearchCompleted(int transID, int respCode) {
        if (connection != null) {
            if (connection.getUrl() == null) {
                // A completed search that left the latest connection without a URL refreshes the
                // screen.
                Panel.midlet.updateScreen();
            }
        }
        synchronized (lock) {
            lock.notify();
        }
    }

    public final void servicesDiscovered(int transID, ServiceRecord[] records) {
        if (connection != null) {
            // Only the first record is used; its URL asks for no authentication or encryption and
            // does not require the master role.
            connection.setUrl(records[0].getConnectionURL(
                ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false));
        }
    }
}
