/*
 * Keeps one instance of each business service, keyed by class name, and can run a background pass
 * that asks each one to refresh its configuration. The first getInstance call builds the
 * singleton, and its constructor creates every service by reflection in a fixed order. getService
 * is static and reads the same map, so it returns null until getInstance has run, or when a
 * service failed to construct. checkService later walks the map in registration order on a new
 * thread.
 */
package com.valrera.android.xsbusi;

import com.valrera.android.xsbusi.service.AdMonsterService;
import com.valrera.android.xsbusi.service.BaseService;
import com.valrera.android.xsbusi.service.BonusService;
import com.valrera.android.xsbusi.service.DeepService;
import com.valrera.android.xsbusi.service.GameDataService;
import com.valrera.android.xsbusi.service.InitConfigService;
import com.valrera.android.xsbusi.service.RedPacketService;
import com.valrera.android.xsbusi.service.TimeService;
import com.valrera.android.xsbusi.service.WithdrawService;
import com.valrera.android.xsbusi.service.WithdrawServiceV3;
import com.valrera.android.xsbusi.utils.XSSDKDebug;

import java.util.LinkedHashMap;
import java.util.Map;

public class ServiceManager {

    public static ServiceManager serviceManager;
    private static volatile boolean hasCheck;
    /**
     * LinkedHashMap keeps insertion order, so checkService visits services in the order init
     * registers them.
     */
    private static Map<String, BaseService> serviceMap = new LinkedHashMap<String, BaseService>();

    public static synchronized ServiceManager getInstance(){
        if(serviceManager == null){
            serviceManager = new ServiceManager();
        }
        return serviceManager;
    }

    private ServiceManager() {
        init();
    }

    /**
     * Unchecked cast: each value is stored under the getName of the class that created it, so the
     * cast holds for any class given to registerService, and any other class gets null.
     */
    public static <T extends BaseService> T getService(Class<T> clz){
        return (T) serviceMap.get(clz.getName());
    }

    private void init(){
        registerService(RedPacketService.class);
        registerService(GameDataService.class);
        registerService(TimeService.class);
        registerService(DeepService.class);
        registerService(WithdrawServiceV3.class);
        registerService(WithdrawService.class);
        registerService(InitConfigService.class);
        registerService(BonusService.class);
        registerService(AdMonsterService.class);
    }
    
    /**
     * newInstance needs an accessible no-argument constructor; if it throws, the service is
     * skipped without logging and lookups for it return null.
     */
    private <T extends BaseService> void registerService(Class<T> clz){
        try {
            BaseService service = clz.newInstance();
            serviceMap.put(clz.getName(), service);
        } catch (Exception e) {
            return;
        }
    }

    public void checkService() {
        new Thread(){
            public void run() {
                try {
                    // The flag is set before the loop, so only the first call does any work; if a
                    // service throws, the remaining ones are skipped and no later call retries
                    // them.
                    if(!hasCheck) {
                        hasCheck = true;
                        for(Map.Entry<String, BaseService> entry  : serviceMap.entrySet()) {
                            BaseService service = entry.getValue();
                            service.checkConfigUpdate();
                            // waitForUpdate is called on the same service before the loop moves
                            // on, so the services are handled one after another on this one
                            // thread.
                            service.waitForUpdate();
                        }
                    }
                } catch (Exception e) {
                    XSSDKDebug.onError("ERROR_ServiceManager_checkService", e);
                }
            };
        }.start();
    }
}
