/*
 * Exposes two payment operations to the Kony script layer through a JSLibrary subclass: execute
 * receives a method name and argument array and routes it to getPaymentData or isReadyToPay. Both
 * handlers validate the script arguments, throw LuaError on bad input, and hand the values to
 * GooglePayManager. Every literal text here, including log messages, error texts and the
 * namespace, is assembled at run time by StringDecoder from characters computed by XORing a mask
 * value with a constant.
 */
package app.lua.bridge;

import com.konylabs.android.KonyApplication;
import com.konylabs.android.KonyMain;
import com.konylabs.libintf.JSLibrary;
import com.konylabs.vm.Function;
import com.konylabs.vm.LuaError;
import com.konylabs.vm.LuaTable;

public class NativeBridgeLibrary extends JSLibrary {
  /**
   * Initialized once, during class initialization; the array holds two strings, one built by
   * decodePair and one by decodeTriple.
   */
  public static final String[] keyedStringArray = {StringDecoder.decodePair("", (char)(MaskSupplier.value() ^ 0x1311a33d), (char)(MaskProvider.value() ^ 0x8ddd97ba)), StringDecoder.decodeTriple("", (char)(MaskSource.value() ^ 0x5d60c67f), (char)(MaskHolder.value() ^ 0x4ef71d98), (char)(MaskHolder.value() ^ 0x4ef71d92))};
  
  private static final String keyedString = StringDecoder.decodePair("", (char)(MaskSource.value() ^ 0x5d60c64b), (char)(MaskProvider.value() ^ 0x8ddd97b8));
  
  private static final String keyedLabel = StringDecoder.decodePair("", (char)(MaskSource.value() ^ 0x5d60c6b6), (char)(MaskSupplier.value() ^ 0x1311a355));
  
  private static final String keyedTitle = StringDecoder.decodePair("", (char)(MaskSource.value() ^ 0x5d60c618), (char)(MaskSource.value() ^ 0x5d60c6ea));

  
  /**
   * Always returns null, so script callers get no direct result; outcomes reach the script only
   * through the callbacks passed in args.
   */
  public Object[] execute(String methodName, Object[] args) {
    KonyApplication.getKonyLoggerInstance()
        .ь044C044C044C044Cь044Cь(1,
        StringDecoder.decodeTriple("", (char)(MaskSource.value() ^ 0x5d60c6ca), (char)(MaskHolder.value() ^ 0x4ef71d7c), (char)(MaskProvider.value() ^ 0x8ddd97ba)), StringDecoder.decodeTriple("", (char)(MaskProvider.value() ^ 0x8ddd97e6), (char)(MaskSupplier.value() ^ 0x1311a3ec), (char)(MaskSource.value() ^ 0x5d60c6e6)) + methodName);
    
    // The name is compared by reference after intern(); if it matches neither decoded name,
    // nothing is called and null is still returned.
    if (methodName.intern() == StringDecoder.decodePair("", (char)(MaskHolder.value() ^ 0x4ef71d51), (char)(MaskSupplier.value() ^ 0x1311a35e)))
    {
        isReadyToPay(args);
    }
    else if (methodName.intern() == StringDecoder.decodeTriple("", (char)(MaskHolder.value() ^ 0x4ef71dce), (char)(MaskSupplier.value() ^ 0x1311a3f8), (char)(MaskSupplier.value() ^ 0x1311a351)))
    {
      getPaymentData(args);
    }

    return null;
  }
  
  private void getPaymentData(Object[] args) {
    // With no activity context the call is logged and abandoned silently, without throwing, so the
    // script's callbacks are never invoked.
    if(KonyMain.getActivityContext() == null){
        KonyApplication.getKonyLoggerInstance().ь044C044C044C044Cь044Cь(
                1,
                StringDecoder.decodeTriple("", (char)(MaskHolder.value() ^ 0x4ef71da3), (char)(MaskHolder.value() ^ 0x4ef71dae), (char)(MaskProvider.value() ^ 0x8ddd97bf)),
                StringDecoder.decodeTriple("", (char)(MaskSource.value() ^ 0x5d60c6bb), (char)(MaskSupplier.value() ^ 0x1311a32a), (char)(MaskProvider.value() ^ 0x8ddd97b9)));
        return;
    }

    // At least two entries are required, params and success callback; null or a shorter array
    // raises LuaError code 100 after logging.
    if(args == null || args.length < 2){
      KonyApplication.getKonyLoggerInstance().ь044C044C044C044Cь044Cь(
              1,
              StringDecoder.decodeTriple("", (char)(MaskHolder.value() ^ 0x4ef71dde), (char)(MaskProvider.value() ^ 0x8ddd9713), (char)(MaskSource.value() ^ 0x5d60c6e4)),
              StringDecoder.decodeTriple("", (char)(MaskSupplier.value() ^ 0x1311a353), (char)(MaskProvider.value() ^ 0x8ddd9799), (char)(MaskProvider.value() ^ 0x8ddd97bc)));
      throw new LuaError(100, StringDecoder.decodeTriple("", (char)(MaskSource.value() ^ 0x5d60c61e), (char)(MaskProvider.value() ^ 0x8ddd979c), (char)(MaskProvider.value() ^ 0x8ddd97b8)), StringDecoder.decodeTriple("", (char)(MaskSupplier.value() ^ 0x1311a3c5), (char)(MaskHolder.value() ^ 0x4ef71d15), (char)(MaskHolder.value() ^ 0x4ef71d94)));
    }

    Object paymentParams = null ;
    // The guard above guarantees at least two entries, so paymentParams and successCallback are
    // always taken from args; only errorCallback can stay null.
    if(args.length > 0)
    {	
    	paymentParams = args[0];
    }
   
    Object successCallback= null;
    if(args.length > 1)
    {	
    	successCallback = args[1];
    }
    
    //error callback is optional
    Object errorCallback = null ;
    if(args.length > 2)
    {	
    	errorCallback = args[2];
    }
    // The shared instance from getInstance is used here, unlike isReadyToPay, which builds its own
    // manager.
    GooglePayManager googlePayManager =  GooglePayManager.getInstance();
    // Arguments are passed as untyped Objects; no type checks are made on params or callbacks in
    // this method.
    googlePayManager.getPaymentData(paymentParams, successCallback, errorCallback);

    KonyApplication.getKonyLoggerInstance().ь044C044C044C044Cь044Cь(
            1,
            StringDecoder.decodePair("", (char)(MaskSource.value() ^ 0x5d60c6b0), (char)(MaskHolder.value() ^ 0x4ef71d90)),
            StringDecoder.decodePair("", (char)(MaskSource.value() ^ 0x5d60c6da), (char)(MaskSupplier.value() ^ 0x1311a355)));
  }

  /**
   * Unlike getPaymentData, this method does not check for an activity context before proceeding.
   */
  public void isReadyToPay(Object[] args) {
	  	  
	  // An empty or null array raises LuaError code 100, the same code getPaymentData uses for
	  // missing arguments.
	  if(args == null || args.length < 1){
	      KonyApplication.getKonyLoggerInstance().ь044C044C044C044Cь044Cь(1, StringDecoder.decodePair("", (char)(MaskSource.value() ^ 0x5d60c63b), (char)(MaskSource.value() ^ 0x5d60c6e2)), StringDecoder.decodePair("", (char)(MaskSource.value() ^ 0x5d60c6a2), (char)(MaskHolder.value() ^ 0x4ef71d98)));
	      throw new LuaError(100, StringDecoder.decodePair("", (char)(MaskSource.value() ^ 0x5d60c65c), (char)(MaskSupplier.value() ^ 0x1311a350)), StringDecoder.decodeTriple("", (char)(MaskProvider.value() ^ 0x8ddd97d4), (char)(MaskSource.value() ^ 0x5d60c652), (char)(MaskProvider.value() ^ 0x8ddd97be)));
	    }

	    Function callback = null;
	    // The first argument must be a script Function; anything else, including null, raises
	    // LuaError code 101.
	    if (args.length > 0 && args[0] instanceof Function)
	    	callback = (Function)args[0];
	    else {
	        KonyApplication.getKonyLoggerInstance().ь044C044C044C044Cь044Cь(
	        		1,
	        		StringDecoder.decodeTriple("", (char)(MaskSource.value() ^ 0x5d60c67c), (char)(MaskSource.value() ^ 0x5d60c676), (char)(MaskProvider.value() ^ 0x8ddd97bd)),
	        		StringDecoder.decodePair("", (char)(MaskSource.value() ^ 0x5d60c624), (char)(MaskSupplier.value() ^ 0x1311a355)));
	        throw new LuaError(101, StringDecoder.decodeTriple("", (char)(MaskProvider.value() ^ 0x8ddd9735), (char)(MaskProvider.value() ^ 0x8ddd9749), (char)(MaskSupplier.value() ^ 0x1311a356)), StringDecoder.decodePair("", (char)(MaskSource.value() ^ 0x5d60c68e), (char)(MaskProvider.value() ^ 0x8ddd97bf)));
	    }
	    
	    LuaTable readyToPayParams = null;
	    // The second argument is optional: if it is absent or not a LuaTable, null is passed on
	    // and no error is raised.
	    if (args.length > 1 && args[1] instanceof LuaTable)
	    	readyToPayParams = (LuaTable)args[1];

	    // A fresh GooglePayManager is created on every call rather than reusing the instance from
	    // getInstance.
	    GooglePayManager pm =  new GooglePayManager();
	    pm.isReadyToPay(callback,readyToPayParams); 
	    KonyApplication.getKonyLoggerInstance().ь044C044C044C044Cь044Cь(
	            1,
	            StringDecoder.decodeTriple("", (char)(MaskSupplier.value() ^ 0x1311a3ef), (char)(MaskHolder.value() ^ 0x4ef71dc3), (char)(MaskSource.value() ^ 0x5d60c6e1)),
	            StringDecoder.decodePair("", (char)(MaskSupplier.value() ^ 0x1311a3fe), (char)(MaskSupplier.value() ^ 0x1311a35e)));
	  }

  
  /**
   * Decodes the namespace string anew on each call instead of caching it.
   */
  public String getNameSpace() {
	  return StringDecoder.decodeTriple("", (char)(MaskProvider.value() ^ 0x8ddd9714), (char)(MaskProvider.value() ^ 0x8ddd97c5), (char)(MaskHolder.value() ^ 0x4ef71d94));
  }
}
