/*
 * Queues alerts and delivers each one as an HTTP POST to the alert server. alert() adds to a
 * bounded queue under queueLock and signals queueCon. A scanner thread, started by the
 * constructor, waits on that condition, polls one alert at a time and submits a Callable for it to
 * a thread pool. The Callable sends the alert's fields as query parameters, so delivery runs off
 * the caller's thread and, across pool threads, not necessarily in queue order.
 */
package com.mimenix.vcs.service.alert;

import com.sun.jersey.api.client.Client;
import com.sun.jersey.core.util.MultivaluedMapImpl;
import com.mimenix.vcs.common.VegaThreadFactory;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.ws.rs.core.MultivaluedMap;

import org.apache.log4j.Logger;

public class AlertClient{
	
	static Logger logger = Logger.getLogger(AlertClient.class);
    
    String alertServerURL;
    /**
     * Holds at most 100000 waiting alerts.
     */
    BlockingQueue<Alert> alerts = new LinkedBlockingQueue<Alert>(100000);
    Thread alertThread;
    Lock queueLock = new ReentrantLock();
	Condition queueCon = queueLock.newCondition();

	
    ThreadPoolExecutor executor;
	
	

	
	
	public AlertClient(String alertServerURL){    	
		this.alertServerURL = alertServerURL;
		ArrayBlockingQueue taskqueue = new ArrayBlockingQueue(10000);
 		
		// Five core threads run; more, up to 20, start only once the 10000-slot task queue is
		// full, and idle extra threads end after 5 seconds.
		this.executor =  new ThreadPoolExecutor(5,20,5,TimeUnit.SECONDS,taskqueue,new VegaThreadFactory("NotificationThread"));
					
		// scanner thread: waits for queued alerts and hands them to the executor
		Runnable pingScan = new Runnable(){
			
			public void run() { 
											
				// Runs until the service stops and interrupts it.
				while(true){
					queueLock.lock();					
					try {                    
						if(logger.isDebugEnabled()){
							logger.debug("Take Alert:"+alerts.size());
						}
						
						// await releases queueLock while waiting, which lets alert() take the lock
						// and signal; a wakeup with nothing queued makes poll return null, which
						// the null check skips.
						if (alerts.isEmpty()) {                                                                                          
							queueCon.await();                           
						}

						Alert alert = alerts.poll();
						if(alert !=null){
							executor.submit(getNotificationCallableHandler(alert));      
						}
						
					}
					catch(InterruptedException e){
						// Interrupting the thread, as the service's stop does, ends the loop here.
						return;
					}
					catch(Exception e){
						// Any other failure, such as a submit the executor rejects, is logged and
						// the loop goes on.
						e.printStackTrace();
						logger.error(e.getStackTrace());
						
					}
					finally {
						queueLock.unlock();
					}
				}
			
			}
		};      
		alertThread=new VegaThreadFactory("AlertScanner").newThread(pingScan);
		// Priority 9, one below the maximum.
		alertThread.setPriority(Thread.MAX_PRIORITY-1);        
		alertThread.start();
	}

public void alert(String serviceName,String sourceName, String description, int errorCode){
	queueLock.lock();
	
	Alert alert = new Alert(serviceName,sourceName, description,errorCode);
	
	alerts.add(alert);
	queueCon.signal();	
	queueLock.unlock();
} 

public Callable getNotificationCallableHandler(final Alert alert){
     
     return new Callable(){
         
         public Object call() throws Exception{
        	 
    	 	try{	        	 	
	        	 Client client = Client.create();
	        	 MultivaluedMap params = new MultivaluedMapImpl();
	 			 params.add("service_name", alert.getServiceName());
	 			 params.add("source_name", alert.getSourceName());
	 			 params.add("description", alert.getDescription());
	 			 params.add("errorCode", String.valueOf(alert.getErrorCode()));
	 			 client.resource(alertServerURL).queryParams(params).post();
 	
    	 	}
    	 	catch(Exception e){
    	 		e.printStackTrace();
    	 		logger.error(e.getStackTrace());
    	 	}    	 	
             return null;
         }
     };
 }
}
