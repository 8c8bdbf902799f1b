package brariza.stubs.ejb;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.OperationNotSupportedException;
import javax.naming.spi.InitialContextFactory;
import javax.transaction.Status;
import javax.transaction.SystemException;
import javax.transaction.UserTransaction;

import brariza.framework.bat.BatchContext;
import brariza.framework.bat.IBatchContext;
import brariza.framework.bat.agent.internal.BatchInvoker;
import brariza.framework.bat.base.DBSession;
import brariza.framework.bat.base.FwkConfiguration;
import brariza.framework.core.ioc.ComponentRegistry;

/**
 * STAND-IN for the EJB container (application server) that runs the agent's EJB and EJBSO jobs.
 * <pre>
 * - naming: the initial-context factory named by jndi.properties (java.naming.factory.initial).
 *   Its context serves only lookups: the batch facade home under
 *   FwkConfiguration.batchFacadeJndiName and the UserTransaction under java:comp/UserTransaction.
 * - the batch facade: home.create() gives a facade whose invoke(IBatchContext) runs the batch
 *   through the agent's BatchInvoker, with the context given the UserTransaction (so isEjb()).
 * - the transaction manager: a UserTransaction per thread. Its commit/rollback commit/roll back,
 *   on this thread, the JDBC connection of every DB session of the batch the facade runs here
 *   (the data sources give each thread its own connection). Statements that run outside a started
 *   DB session are committed by iBatis as they run, as in any agent job.
 * </pre>
 */
public class StubEjbContainer implements InitialContextFactory {

	public static final String USER_TRANSACTION_NAME = "java:comp/UserTransaction";

	/** the batch the facade runs on this thread */
	private static final ThreadLocal<BatchContext> BATCH = new ThreadLocal<BatchContext>();
	private static final ThreadLocal<Integer> STATUS = new ThreadLocal<Integer>() {
		protected Integer initialValue() {
			return Status.STATUS_NO_TRANSACTION;
		}
	};

	private static final UserTransaction USER_TRANSACTION = new StubUserTransaction();

	public Context getInitialContext(Hashtable<?, ?> environment) {
		return (Context) Proxy.newProxyInstance(Context.class.getClassLoader(), new Class[] { Context.class }, new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
				if (method.getName().equals("close")) {
					return null;
				}
				if (!method.getName().equals("lookup")) {
					throw new OperationNotSupportedException(method.getName());
				}
				String name = String.valueOf(args[0]);
				if (name.equals(USER_TRANSACTION_NAME)) {
					return USER_TRANSACTION;
				}
				FwkConfiguration conf = (FwkConfiguration) ComponentRegistry.lookup("nc.bat.agent.FwkConfiguration");
				if (name.equals(conf.getBatchFacadeJndiName())) {
					return new Home();
				}
				throw new NameNotFoundException(name);
			}
		});
	}

	/** home of the batch facade */
	public static class Home {
		public Facade create() {
			return new Facade();
		}
	}

	/** the batch facade (a bean-managed-transaction session bean) */
	public static class Facade {
		public void invoke(IBatchContext context) throws Exception {
			BatchContext batchContext = (BatchContext) context;
			batchContext.setUserTransaction((UserTransaction) new javax.naming.InitialContext().lookup(USER_TRANSACTION_NAME));
			BATCH.set(batchContext);
			try {
				BatchInvoker.invoke(context);
			} finally {
				// the container rolls back a transaction the bean method left open
				if (STATUS.get() != Status.STATUS_NO_TRANSACTION) {
					USER_TRANSACTION.rollback();
				}
				BATCH.remove();
			}
		}
	}

	static class StubUserTransaction implements UserTransaction {

		public void begin() throws javax.transaction.NotSupportedException {
			if (STATUS.get() != Status.STATUS_NO_TRANSACTION) {
				throw new javax.transaction.NotSupportedException("nested transaction");
			}
			STATUS.set(Status.STATUS_ACTIVE);
		}

		public void commit() throws SystemException {
			end(true);
		}

		public void rollback() throws SystemException {
			end(false);
		}

		public void setRollbackOnly() throws SystemException {
			throw new SystemException("setRollbackOnly is not supported");
		}

		public int getStatus() {
			return STATUS.get();
		}

		public void setTransactionTimeout(int seconds) {
		}

		private void end(boolean commit) throws SystemException {
			if (STATUS.get() == Status.STATUS_NO_TRANSACTION) {
				throw new IllegalStateException("no transaction");
			}
			STATUS.remove();
			try {
				for (DBSession session : BATCH.get().getDBSessions()) {
					Connection con = session.getDataSource().getConnection();
					if (!con.getAutoCommit()) {
						if (commit) {
							con.commit();
						} else {
							con.rollback();
						}
					}
				}
			} catch (SQLException e) {
				throw (SystemException) new SystemException(e.toString()).initCause(e);
			}
		}
	}
}
