package danger.io;

/**
* An internal factory interface class for the ATInterface.
*/
	interface ATInterfaceImplFactory 
	{
		/**
		 * May return null, which ATInterface turns into an IOException.
		 */
		ATInterfaceImpl newInstance();
	}
