/*
 * Returns the WebSocket service registered under a name on the shared connection, creating and
 * registering it on the first request. The first lookup runs without locking, which keeps the
 * common already-registered path cheap, and only a miss takes the static lock.
 */
package ws.services;

import control.Control;

import java.util.Map;
import java.util.function.Supplier;

import ws.WebSocketConnection;

public abstract class ServiceFactory
{
    public final static Map s_knownServices;
    public final static Object s_servicesLock;
    
    
    static
    {
        // Each call of this supplier builds a fresh AggTradeDataService, and the table is
        // read-only, so only this name maps to a subclass.
        s_knownServices = ServiceMaps.singletonMap("agg-trade-data", (Supplier<BaseWebSocketService>) () -> new AggTradeDataService("agg-trade-data"));
        s_servicesLock = new Object();
    }
    
    
    public static BaseWebSocketService getOrCreateService(String serviceName)
    {
        WebSocketConnection wsConnection = Control.instance().getWsConnection();

        BaseWebSocketService service = wsConnection.service(serviceName);

        if (service != null) return service;

        synchronized (s_servicesLock)
        {
            // check again under the lock so that only one thread creates and registers the service
            service = wsConnection.service(serviceName);
            if (service != null) return service;

            Supplier serviceSupplier = (Supplier)s_knownServices.get(serviceName);

            if (serviceSupplier != null)
            {
                service = (BaseWebSocketService) serviceSupplier.get();
            }
            else
            {
                // Unknown names fall back to a plain base service rather than failing.
                service = new BaseWebSocketService(serviceName);
            }

            wsConnection.addService(service);

            return service;
        }
    }
}
