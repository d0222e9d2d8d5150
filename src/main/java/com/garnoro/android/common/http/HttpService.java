/*
 * Runs HttpRequest objects on background worker threads that take them from a shared FIFO queue.
 * startup builds one client for executeNow and starts workerSize workers, each with its own client
 * and therefore its own cookie store. push enqueues a request and wakes the workers, which poll
 * next() and otherwise wait on the service monitor. shutdown only clears the running flags, so
 * each worker finishes its current request and exits, and queued requests are left unrun.
 */
package com.garnoro.android.common.http;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 异步Http请求服务
 */
public class HttpService
{
	private static final int WAIT_TIMEOUT = 10000;// 10秒
	
	private DefaultHttpClient client;
	private Context context;
	
	private List<Worker> workers = new ArrayList<Worker>();
	private LinkedList<HttpRequest> queue = new LinkedList<HttpRequest>();
	
	public void startup(Context context)
	{
		startup(context, 1);
	}
	
	public void startup(Context context, int workerSize)
	{
		this.context = context;
		client = HttpClientFactory.createHttpClient(context);
		for (int i = 0; i < workerSize; i++)
		{
			Worker worker = new Worker(this);
			workers.add(worker);
			new Thread(worker).start();
		}
	}
	
	public synchronized void shutdown()
	{
		for (Worker worker : workers)
		{
			worker.isRunning = false;
		}
		
		// 唤醒所有线程，并执行完毕
		notifyAll();
	}
	
	public synchronized void push(HttpRequest request)
	{
		queue.add(request);
		notifyAll();
	}
	
	/**
	 * Runs on the caller's thread with the service's own client, bypassing the queue; startup must
	 * have run first.
	 */
	public void executeNow(HttpRequest request){
		request.execute(client);
	}
	
	/**
	 * 获取HTTP SESSION
	 */
	public Cookie getSessionCookie(){
		if(workers.size()>0){
			// Only the first worker's cookie store is read, so a session cookie received through
			// executeNow or another worker is not seen here.
			List<Cookie> cookies = workers.get(0).client.getCookieStore().getCookies();
			
			for(Cookie c : cookies){
				if(c.getName().equals("JSESSIONID"))
					return c;
			}
		}
		return null;
	}
	
	private synchronized HttpRequest next()
	{
		return queue.size() > 0? queue.removeFirst() : null;
	}
	
	private static class Worker implements Runnable
	{
		private HttpService service;
		private DefaultHttpClient client;
		private volatile boolean isRunning;
		
		public Worker(HttpService service)
		{
			this.service = service;
			client = HttpClientFactory.createHttpClient(service.context);
			isRunning = true;
		}
		
		public void run()
		{
			// The 10-second bounded wait lets a worker notice isRunning turning false even without
			// a notify. An interrupt is ignored and the loop simply re-checks.
			while (isRunning)
			{
				HttpRequest request = service.next();
				if (request == null)
				{
					try
					{
						synchronized (service){
							// 取空后可能已有新请求推入, 此时不再等待
							if (service.queue.isEmpty())
								service.wait(WAIT_TIMEOUT);
						}
					}
					catch (InterruptedException e)
					{
					}
				}
				else
				{
					request.execute(client);
				}
			}
		}
	}
}
