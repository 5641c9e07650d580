/*
 * Runs the login sequence on background threads and reports to the caller's Handler: start
 * authenticates, then finishAuth launches three parallel requests for parkings, command grants and
 * system settings, and tHandler counts their replies before sending pCodeOk. Results travel
 * through the static Dati fields rather than return values. startAvailability later reuses the
 * same object for a 24-hour availability query and overwrites pHandler, pCodeOk and pCodeKo, which
 * tHandler also reads.
 */
package it.seltevex.eq.utils;

import android.os.Handler;
import android.os.Message;

import it.seltevex.eq.command.CommandService;
import it.seltevex.eq.command.model.RetrCommandInput;
import it.seltevex.eq.system.SystemService;
import it.seltevex.eq.system.model.RetrAvailInput;
import it.seltevex.eq.system.model.RetrParkInput;
import it.seltevex.eq.system.model.RetrSystinput;
import it.seltevex.eq.system.model.SystemCityData;
import it.seltevex.eq.system.model.SystemParkingData;
import it.seltevex.eq.system.model.SystemProvinceData;
import it.seltevex.eq.user.UserService;
import it.seltevex.eq.user.model.AuthInput;
import it.seltevex.eq.user.model.UserContractData;

import java.util.Calendar;

public class download {
	
	public Handler pHandler = null;
	/**
	 * pCodeOk stays 100 until startAvailability replaces it; tHandler uses that value to tell the
	 * login phase from later calls.
	 */
	int pCodeOk = 100;
	int pCodeKo = 200;
	String user = "";
	String psw = "";
	

	/**
	 * The auth reply moves this to 0 and each of the three follow-up replies adds one, so the
	 * third reply brings it to 3.
	 */
	int count = -1;
	
	/**
	 * Keeps a service failure flag from being reported more than once by tHandler.
	 */
	boolean startAnError = false;
	
	/**
	 * Created with no looper argument, so it is bound to the thread that builds this object and
	 * its messages run there, not on the worker threads.
	 */
	Handler tHandler = new Handler() {
		@SuppressWarnings("unused")
		public void handleMessage(Message msg) {
			if(pCodeOk == 100) {
				if(UserService.responseFail || SystemService.responseFail) {
					if(!startAnError) {
						startAnError = true;
						pHandler.sendEmptyMessage(pCodeKo);
					}
					return;
				}
				
				count++;
		
				if(msg.what == 0) {
					// Login continues only if some contract has contractStateID 1; an empty list
					// or no such contract reports pCodeKo.
					if(Dati.authOutput.userData.contractData.size() != 0) {
						boolean esisteContrattoValido = false;
						for(UserContractData contract : Dati.authOutput.userData.contractData) {
							if(contract.contractStateID == 1)
								esisteContrattoValido = true;
						}
		
						if(!esisteContrattoValido) {
							pHandler.sendEmptyMessage(pCodeKo);
						} else {
							finishAuth();
						}
					} else {
			            pHandler.sendEmptyMessage(pCodeKo);
					}
				} else {
					// Messages 1, 2 and 4 arrive in any order; the parkings are searched only once
					// all three have raised count to 3.
					if(count >= 3) {
						boolean parkfound = false;

						// Stops at the first parking whose allowedContractID list holds any of the
						// user's contract IDs.
						foundPark:
						for(UserContractData contract : Dati.authOutput.userData.contractData) {
							for(SystemProvinceData province : Dati.retrParkOutput.systemProvinceData) {
								for(SystemCityData city : province.systemCityData) {
									for(SystemParkingData park : city.systemParkingData) {
										if(park.allowedContractID.contains(contract.contractID)) {
											parkfound = true;
											break foundPark;
										}
									}
								}
							}
						}
						
						// Code 555 reports that no parking admits the user's contracts, yet
						// pCodeOk still follows, so the caller gets both.
						if(!parkfound) {
							pHandler.sendEmptyMessage(555);  //NESSUN PARCHEGGIO AMMESSO PER I CONTRATTI DELL'UTENTE
						}
						
						pHandler.sendEmptyMessage(pCodeOk);
						return;
					}
				}
			} else if(msg.what == 3) {
				pHandler.sendEmptyMessage(pCodeOk);
			}
		}
	};
	
	public void start(Handler handler, String username, String password) {
		user = username;
		psw = password;
		pHandler = handler;
		// Clearing authOutput first keeps the result of an earlier login from being read by this
		// one.
		Dati.authOutput = null;

		Dati.annullaTutto();
		
		System.gc();
		
		
		Thread thrd = new Thread() {
	        public void run() {
	            try {
	                Dati.authInput = null;
	                Dati.authInput = new AuthInput("AND-" + System.currentTimeMillis() , 1, user, psw);
	                UserService.authenticationService(Dati.authInput);
	                // Only status usr-auth-200 counts as success; any other status or an exception
	                // sends pCodeKo straight to the caller.
	                if(Dati.authOutput.statusCode.equalsIgnoreCase("usr-auth-200")) {
		                tHandler.sendEmptyMessage(0);
		            } else {
	                    pHandler.sendEmptyMessage(pCodeKo);
		            }
	            } catch (Exception e) {
	            	Logger.log("LOGIN authenticationService EXC: "+e.getMessage());
	                pHandler.sendEmptyMessage(pCodeKo);
	            }
	        }
	    };
        thrd.start();
	}
	
	private void finishAuth() {
		Thread parkingThread = new Thread() {
	        public void run() {
	            try {
	                Dati.retrParkInput = null;
	                // Reuses the login requestID and the ticketID from authentication, so
	                // finishAuth must run after a successful start.
	                Dati.retrParkInput = new RetrParkInput(Dati.authInput.requestID, Dati.authOutput.ticketID);
	                SystemService.retrieveParkingService(Dati.retrParkInput);
	                tHandler.sendEmptyMessage(2);
	            } catch (Exception e) {
	            	Logger.log("LOGIN retrieveParkingService EXC: "+e.getMessage());
	                pHandler.sendEmptyMessage(pCodeKo);
	            }
	        }
	    };
	    parkingThread.start();

		Thread commandsThread = new Thread() {
	        public void run() {
	            try {
	                Dati.retrCommandInput = null;
	                Dati.retrCommandInput = new RetrCommandInput("AND-" + System.currentTimeMillis() , Dati.authOutput.ticketID);
	                CommandService.retrieveCommandsGrantsService(Dati.retrCommandInput);
	                tHandler.sendEmptyMessage(4);
	            } catch (Exception e) {
	                pHandler.sendEmptyMessage(pCodeKo);
	            }
	        }
	    };
        commandsThread.start();
        
		Thread settingsThread = new Thread() {
	        public void run() {
	            try {
	            	Dati.retrSystInput = new RetrSystinput("AND-" + System.currentTimeMillis(), 1);
	            	Dati.retrSystOutput = SystemService.retrieveSystemSettingsService(Dati.retrSystInput);
	                tHandler.sendEmptyMessage(1);
	            } catch (Exception e) {
	                pHandler.sendEmptyMessage(pCodeKo);
	            }
	        }
	    };
        settingsThread.start();
	}
	
	public synchronized void startAvailability(Handler handler, int codeOk, int codeKo) {
		pCodeOk = codeOk;
		pCodeKo = codeKo;
		pHandler = handler;

		Thread availabilityThread = new Thread() {
	        public void run() {
	            try {
	            	// The window runs from now to 24 hours later, e.g. a call at 09:00 asks for
	            	// 09:00 today to 09:00 tomorrow.
	            	Calendar cal = Calendar.getInstance();

	            	String dateS = XmlUtils.ConvertDateToString(cal.getTime());

	            	cal.add(Calendar.HOUR, 24);

	            	String dateE = XmlUtils.ConvertDateToString(cal.getTime());
	            	
	            	
	            	Dati.retrAvailInput = null;
	            	// Needs authOutput from a finished login and a valid Dati.sceltaContratto
	            	// index into its contract list; a failure there reports pCodeKo.
	            	Dati.retrAvailInput = new RetrAvailInput("AND-" + System.currentTimeMillis(), Dati.authOutput.ticketID, dateS, dateE, Dati.authOutput.userData.contractData.get(Dati.sceltaContratto).contractID);
	            	SystemService.retrieveParkingsAvailabilityService(Dati.retrAvailInput);
	            	
	            	if(pHandler != null) {
	            		pHandler.sendEmptyMessage(pCodeOk);
	            	}
	            } catch (Exception e) {
	            	if(pHandler != null) {
	            		pHandler.sendEmptyMessage(pCodeKo);
	            	}
	            }
	        }
	    };
        availabilityThread.start();
	}
}
