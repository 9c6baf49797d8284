/*
 * Keeps one process-wide map from names to WebDownloaderFactory objects, filled directly from
 * classes or from numbered properties, and hands out a downloader from a registered factory. At
 * least one factory must be registered first, otherwise getDownloader throws WebException.
 */
package the.cool.mobile.web;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import the.cool.mobile.logging.LogHelper;

public class WebDownloaderRegistry {

	private static WebDownloaderRegistry instance;
	
	public static WebDownloaderRegistry getInstance() {
		if(instance == null) {
			instance = new WebDownloaderRegistry();
		}
		return instance;
	}
	
	private Map<String, WebDownloaderFactory> downloaders = new HashMap<String, WebDownloaderFactory>();
	
	/**
	 * Uses the class's no-argument constructor; a non-factory class is not stored, instantiation
	 * errors are only printed, and a repeated name replaces the earlier entry.
	 */
	public void register(String name, Class<?> clazz) {
		try {
			Object factory = clazz.newInstance();
			if(factory instanceof WebDownloaderFactory) {
				this.downloaders.put(name, (WebDownloaderFactory)factory);
			}
			LogHelper.verbose(String.format("[%s] is registered.", name));
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}
	
	public void registerFromProperties(Properties properties) throws WebException {
		// Reads webdownloader.factory.count, then webdownloader.factory.N.name and .class for each
		// N from 0, so a count of 2 reads indexes 0 and 1; a missing count makes parseInt throw
		// NumberFormatException.
		int downloaderCount = Integer.parseInt(properties.getProperty(String.format("%s.count", "webdownloader.factory")));
		for(int i=0;i<downloaderCount;i++) {
			
			String name = properties.getProperty(String.format("%s.%s.name", "webdownloader.factory", i));
			String className = properties.getProperty(String.format("%s.%s.class", "webdownloader.factory", i));
			try {
				register(name, Class.forName(className));
			} catch (ClassNotFoundException e) {
				throw new WebException("Failed to register " + name);
			}
		}
	}
	
	public WebDownloader getDownloader() throws WebException {
		if(this.downloaders.keySet().size() > 0) {
			// With several factories, the one picked follows HashMap iteration order, not
			// registration order.
			return this.downloaders.get(downloaders.keySet().iterator().next()).createDownloader();
		} else {
			throw new WebException("No WebDownloaderFactory is registered.");
		}
	}
}
