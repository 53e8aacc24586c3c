/*
 * Holds a BleService as a ConnectionManager.Listener and adds no methods of its own.
 */
package app.ble.notify;

import com.valdalix.truckelves.service.BleService;

import connection.ConnectionManager;

public class ServiceReference implements ConnectionManager.Listener {

    public final BleService service;

    public ServiceReference(BleService service) {
        this.service = service;
    }

}
