// Stand-in for the platform's remoting: the RMI face of an object published through
// RegistrySource, that runs each call on the published object.
package com.aldavio.io;

import java.rmi.Remote;

public interface RemoteInvoker extends Remote {

	Object invoke(String method, Class<?>[] parameterTypes, Object[] args) throws Exception;
}
