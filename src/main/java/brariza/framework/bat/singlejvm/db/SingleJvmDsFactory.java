/*
 * Serves named data sources from one properties set whose keys carry a "[name]." prefix.
 * setPropertiesPerDataSource stores the set and decrypts DES-marked values in place.
 * getDataSource(name) then extracts that name's subset, builds an iBATIS simple data source from
 * it, wraps it in SpyDataSource and DataSourceWrap, and caches the result per name. The subset and
 * the wrapper are each built once per name, so later property changes do not reach an existing
 * data source.
 */
package brariza.framework.bat.singlejvm.db;

import com.ibatis.sqlmap.engine.datasource.SimpleDataSourceFactory;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

import javax.sql.DataSource;

import brariza.framework.bat.util.DESEncryption;
import brariza.framework.bat.util.Util;
import brariza.framework.integration.db.DsFactory;
import brariza.framework.integration.jdbc.SpyDataSource;

public class SingleJvmDsFactory extends DsFactory
{
    protected Properties  propertiesPerDataSource;
    /**
     * Per-name property subsets. It is filled only inside the dsWrapCache lock, because
     * getDataSource is the only caller of the private lookup.
     */
    private Map           propertiesMap  = new ConcurrentHashMap();
    
    /**
     * DataSourceWrap을 캐시
     */
    protected ConcurrentHashMap<String,DataSourceWrap> dsWrapCache = new ConcurrentHashMap();

    public SingleJvmDsFactory ( )
    {

    }

    public Properties getPropertiesPerDataSource ( )
    {
        return this.propertiesPerDataSource;
    }

    /**
     * properties format:
     * [datasource1].property=value
     * [datasource2].property=value
     * 
     * @param propertiesPerDataSource
     */
    public void setPropertiesPerDataSource ( Properties propertiesPerDataSource )
    {
        // The passed object itself is kept and changed, so the caller's reference also sees the
        // decrypted values.
        this.propertiesPerDataSource = propertiesPerDataSource;
        
        // encyption된 값을 decode
        Enumeration names = this.propertiesPerDataSource.propertyNames();
        
        while( names.hasMoreElements() ) 
        {
            String name        = ( String ) names.nextElement();
            String value       = this.propertiesPerDataSource.getProperty( name );
            
            // Blank values are skipped. Only values DESEncryption recognises are replaced by their
            // decoded text; keys stay unchanged.
            if( !Util.isBlank(value) && DESEncryption.isDES( value) )
            {
                DESEncryption des   = new DESEncryption();
                String plainText   = des.decode(value);
                this.propertiesPerDataSource.setProperty( name, plainText );
            }
        }
    }

    /**
     * 특정 dataSourceName의 properties를 반환
     *  
     * @param dataSourceName
     * @return
     */
    private Properties getPropertiesPerDataSource ( String dataSourceName )
    {
        // A null result tells getDataSource that no configuration was ever set.
        if (this.propertiesPerDataSource == null )
            return null;
        
        int    nameLength = dataSourceName.length();
        String prefix     = "[" + dataSourceName + "]";
        
        Properties p = (Properties)this.propertiesMap.get(dataSourceName);
        if  ( p == null )
        {
            Properties temp = new Properties();
            for ( Iterator iter = this.propertiesPerDataSource.entrySet().iterator(); iter.hasNext(); )
            {
                Map.Entry entry = (Map.Entry)iter.next();
                
                // The closing bracket in the prefix keeps "[main]" from matching "[main2].url". A
                // name with no matching keys gives an empty Properties, not null.
                if (((String)entry.getKey()).startsWith(prefix) == false)
                    continue;
                
                // Drops "[name]" and the separator after it. For "main", nameLength is 4, so
                // "[main].driver" becomes "driver" through substring(7).
                temp.setProperty( ((String)entry.getKey()).substring(nameLength + 3), (String)entry.getValue());
            }
            this.propertiesMap.put(dataSourceName, temp);
            p = temp;
        }
        return p;
    }

    public DataSource getDataSource ( )
    {
        // Data sources must be requested by name; the unnamed form always throws.
        throw new RuntimeException("getDataSource() method not suppported. Use getDataSource(name)");
    }
    
    public DataSource getDataSource ( String dataSourceName )
    {
        try
        {
            // The first lookup takes no lock. On a miss it is repeated under the lock, so two
            // threads cannot both build a wrapper for the same name.
            DataSourceWrap dsw = dsWrapCache.get(dataSourceName);
            if ( dsw == null )
            {
                synchronized ( dsWrapCache )
                {
                    dsw = dsWrapCache.get(dataSourceName);
                    
                    if ( dsw == null )
                    {
                        SimpleDataSourceFactory dsFactory = new SimpleDataSourceFactory();
                        Properties props = getPropertiesPerDataSource(dataSourceName);
                        
                        if ( props == null )
                            throw new RuntimeException("No DataSource configurations found.[" + dataSourceName + "]");
                        
                        dsFactory.initialize(props);
                        dsw = new DataSourceWrap( new SpyDataSource(dsFactory.getDataSource(), dataSourceName), dataSourceName);
                        dsWrapCache.put(dataSourceName, dsw);
                    }
                }
            }

            return dsw;
        }
        catch ( Exception e )
        {
            // Every failure, including the missing-configuration one above, is rethrown with this
            // message and the original as the cause.
            throw new RuntimeException( "Wrong database configuration", e );
        }
    }
    
    /**
     * datasource마다 dataSourceName을 달고, 쓰레드별로 Connection을 재사용하는 래퍼.
     */
    class DataSourceWrap implements DataSource
    {
        private DataSource innerDataSource;
        private String     dataSourceName;
        /**
         * Per-thread connection for the no-argument getConnection; a thread gets the same
         * connection back until it is closed.
         */
        private ThreadLocal<Connection> connThreadLocal = new ThreadLocal<Connection>();
        /**
         * Connections for getConnection(user, password), keyed by thread, user and password
         * together.
         */
        private Map<String, Connection> connByThreadAndUser = new ConcurrentHashMap<String, Connection>();
        public DataSourceWrap ( DataSource ds, String dsName )
        {
            this.innerDataSource = ds;
            this.dataSourceName = dsName;
        }
        
        /**
         * Returns the thread's cached connection unless it is closed or isClosed throws; in that
         * case it opens a new one and caches it. The wrapper never closes connections, and a
         * closed one is simply replaced on the next call. The method is synchronized on the
         * wrapper, so threads take turns here even though each reads only its own slot.
         */
        public synchronized Connection getConnection ( ) throws SQLException 
        {
            Connection conn = connThreadLocal.get();
            
            boolean openNew = false;
            if ( conn == null )
                openNew = true;
            else
            {
                try
                {
                    openNew = conn.isClosed();
                }
                catch ( Exception e )
                {
                    openNew = true;
                }
            }
            
            if ( openNew )
            {
                conn = innerDataSource.getConnection(); 
                connThreadLocal.set(conn);
            }
            
            return conn;
        }

        public synchronized Connection getConnection ( String username, String password ) throws SQLException
        {
            // The key joins the thread's toString text, the user and the password with
            // underscores. A different user or password in the same thread therefore gets its own
            // connection.
            String key = Thread.currentThread().toString() + "_" + username + "_" + password;
            Connection conn = connByThreadAndUser.get(key);
            
            boolean openNew = false;
            if ( conn == null )
                openNew = true;
            else
            {
                try
                {
                    openNew = conn.isClosed();
                }
                catch ( Exception e )
                {
                    openNew = true;
                }
            }
            
            if ( openNew )
            {
                conn = innerDataSource.getConnection(username, password); 
                connByThreadAndUser.put(key, conn);
            }
            
            return conn;
        }

        public PrintWriter getLogWriter ( ) throws SQLException
        {
            return innerDataSource.getLogWriter();
        }

        public void setLogWriter( PrintWriter out ) throws SQLException
        {
            innerDataSource.setLogWriter(out);
        }

        public void setLoginTimeout( int seconds ) throws SQLException
        {
            innerDataSource.setLoginTimeout(seconds);
        }

        public int getLoginTimeout ( ) throws SQLException
        {
            return innerDataSource.getLoginTimeout();
        }

        public Logger getParentLogger ( ) throws SQLFeatureNotSupportedException
        {
            return innerDataSource.getParentLogger();
        }

        public <T> T unwrap ( Class<T> iface ) throws SQLException
        {
            // Returns this wrapper when it matches the interface; otherwise it returns whatever
            // the inner data source unwraps to.
            return iface.isInstance(this) ? iface.cast(this) : innerDataSource.unwrap(iface);
        }

        public boolean isWrapperFor ( Class<?> iface ) throws SQLException
        {
            return iface.isInstance(this) || innerDataSource.isWrapperFor(iface);
        }
        
        
        public String getDataSourceName ( )
        {
            return this.dataSourceName;
        }
        
        public String toString ( )
        {
            return "[DS:" + this.dataSourceName + "," + innerDataSource.toString() + "]";
        }
    }
}
