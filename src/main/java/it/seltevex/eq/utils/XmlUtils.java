/*
 * Converts XML responses read through an XmlPullParser into output objects, with one static parser
 * per response type and two date helpers that share the formatter held in Dati. Each parser walks
 * events from wherever the parser already stands and reads leaf values with nextText on START_TAG.
 * Where records nest, a fresh holder is created when a container element opens and attached to its
 * parent holder when that element closes. Parsing stops at END_DOCUMENT or at the closing "return"
 * tag (for the city list, "icsfoservices"). Several parsers also write or read shared static state
 * in Dati, so the parking parser depends on the authentication result already being stored there.
 * Any exception inside the parsing loop is rethrown as a RuntimeException wrapping the cause.
 */
package it.seltevex.eq.utils;

import it.seltevex.eq.command.model.ExecuteOutput;
import it.seltevex.eq.command.model.RetrCommandOutput;
import it.seltevex.eq.login.model.Citta;
import it.seltevex.eq.reservation.model.CancelPropOutput;
import it.seltevex.eq.reservation.model.ReservationHistoryData;
import it.seltevex.eq.reservation.model.ReservationProposalCarData;
import it.seltevex.eq.reservation.model.ReservationProposalCarTimelineData;
import it.seltevex.eq.reservation.model.ReservationProposalData;
import it.seltevex.eq.reservation.model.RetrHistOutput;
import it.seltevex.eq.reservation.model.RetrPropOutput;
import it.seltevex.eq.reservation.model.SavePropOutput;
import it.seltevex.eq.system.model.RetrAvailOutput;
import it.seltevex.eq.system.model.RetrParkOutput;
import it.seltevex.eq.system.model.RetrSystOutput;
import it.seltevex.eq.system.model.SystemCarCategoryData;
import it.seltevex.eq.system.model.SystemCarCategoryTypeData;
import it.seltevex.eq.system.model.SystemCityData;
import it.seltevex.eq.system.model.SystemLangUnsReasonData;
import it.seltevex.eq.system.model.SystemParkingAvailabilityData;
import it.seltevex.eq.system.model.SystemParkingData;
import it.seltevex.eq.system.model.SystemParkingDynData;
import it.seltevex.eq.system.model.SystemParkingOpeningTimeData;
import it.seltevex.eq.system.model.SystemParkingPickupReturnData;
import it.seltevex.eq.system.model.SystemProvinceData;
import it.seltevex.eq.system.model.SystemRentalTypeData;
import it.seltevex.eq.system.model.SystemReservationSettingsData;
import it.seltevex.eq.system.model.SystemSettingsData;
import it.seltevex.eq.system.model.SystemUnsReasonData;
import it.seltevex.eq.system.model.SystemUnsReasonTypeData;
import it.seltevex.eq.user.model.AuthOutput;
import it.seltevex.eq.user.model.UpdateOutput;
import it.seltevex.eq.user.model.UserContractData;
import it.seltevex.eq.user.model.UserParkingData;

import java.text.ParseException;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;

/**
 * Holds only static methods and keeps no state of its own; everything shared between calls lives
 * in Dati.
 */
public class XmlUtils {

	/**
	 * Parses with the shared Dati.dateFormat; text that does not match its pattern throws
	 * ParseException, which every parser below catches and rethrows as RuntimeException, aborting
	 * the whole response.
	 */
	public static Date ConvertStringToDate(String date) throws ParseException {
		return Dati.dateFormat.parse(date);
	}

	/**
	 * Formats with Dati.dateFormat and then inserts a colon before the last two characters, e.g. a
	 * formatted string ending in "1234" comes back ending in "12:34". If the formatted text is
	 * shorter than two characters, substring throws StringIndexOutOfBoundsException.
	 */
	public static String ConvertDateToString(Date date) throws ParseException {
		String formatted = Dati.dateFormat.format(date);
		// length() - 2 splits off exactly the last two characters: for "abcd" this gives "ab" here
		// and "cd" on the next line, joined as "ab:cd".
		String withoutLastTwo = formatted.substring(0, formatted.length() - 2);
		String lastTwo = formatted.substring(formatted.length() - 2, formatted.length());
		return withoutLastTwo + ":" + lastTwo;
	}

	/**
	 * SystemUrlResponse: parser per ottenere l'elenco della citta' e dei
	 * relativi servizi (user, syst, comm, rese e park)
	 * 
	 * @param parser
	 */
	public static void parserListCitta(XmlPullParser parser) {
		// Reads the list of cities with their service URLs and appends each completed Citta to
		// Dati.elencoCitta; nothing is returned, so callers read the result from Dati. This method
		// only adds to that list, so a second call appends the same cities again.
		int eventType;
		boolean done = false;
		// Placeholder so that leaf tags seen before the first city element never hit null; it only
		// reaches the list if a closing city tag follows.
		Citta cit = new Citta();
		try {
			// Starts from the event the parser is on, so the caller decides where parsing begins
			// by how far it has already advanced the parser.
			eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT && !done) {
				String name = null;
				switch (eventType) {
				case XmlPullParser.START_TAG:
					name = parser.getName();
					// Each city start tag replaces the holder, so no field of the previous city
					// carries over into the next one.
					if (name.equalsIgnoreCase("city")) {
						cit = new Citta();
					} else if (name.equalsIgnoreCase("name")) {
						// nextText returns the element's text and leaves the parser on that
						// element's END_TAG; the next() at the bottom then steps past it, so end
						// tags of leaf elements never reach the END_TAG case.
						cit.name = parser.nextText();
					} else if (name.equalsIgnoreCase("systemServiceUrl")) {
						cit.systemServiceUrl = parser.nextText();
					} else if (name.equalsIgnoreCase("reservationServiceUrl")) {
						cit.reservationServiceUrl = parser.nextText();
					} else if (name.equalsIgnoreCase("commandServiceUrl")) {
						cit.commandServiceUrl = parser.nextText();
					} else if (name.equalsIgnoreCase("userServiceUrl")) {
						cit.userServiceUrl = parser.nextText();
					}
					break;
				case XmlPullParser.END_TAG:
					name = parser.getName();
					// The closing icsfoservices tag ends the loop even if more events follow in
					// the document.
					if (name.equalsIgnoreCase("icsfoservices")) {
						done = true;
					} else if (name.equalsIgnoreCase("city")) {
						// A city is stored only when its closing tag is seen, after all of its
						// child elements have been read into the holder.
						Dati.elencoCitta.add(cit);
					}
					break;

				default:
					break;
				}
				// Advances one event; together with the done flag and the END_DOCUMENT check this
				// drives the only normal exit of the loop.
				eventType = parser.next();
			} // end while
		} catch (Exception e) {
			// A single malformed element aborts the whole list rather than skipping one city, yet
			// cities already appended to Dati.elencoCitta stay there.
			Logger.log("EXC---\n" + e.getMessage() + ", causa: " + e.getCause());
			throw new RuntimeException(e);
		}
	}

	/**
	 * UserAuthData: parser di autorizzazione per utente e password
	 * 
	 * @param parser
	 */
	public static AuthOutput parserAuthService(XmlPullParser parser) {
		// Builds an AuthOutput from the authentication response: status fields, the user's
		// personal data, the list of contracts with their details, and the profile's favourite and
		// alternative parkings.
		AuthOutput out = new AuthOutput();
		Logger.log("parser_AuthService");
		int eventType;
		boolean done = false;
		// Current contract; replaced on each contractData start tag and appended to
		// userData.contractData on its end tag.
		UserContractData ucd = new UserContractData();
		// Current parking holder, replaced at each favoriteParking or alternativeParking start
		// tag.
		UserParkingData park = new UserParkingData();
		// Tracks which container is open. Only the value contractDetailsData changes routing: it
		// sends city, houseNumber, street, zipCode and country into the current contract's details
		// instead of the user's own address; an empty string means no such container is open.
		String root = "";
		try {
			eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT && !done) {
				String name = null;
				switch (eventType) {
				case XmlPullParser.START_TAG:
					name = parser.getName();
					if (name.equalsIgnoreCase("ticketID")) {
						out.ticketID = parser.nextText();
					} else if (name.equalsIgnoreCase("statusMessage")) {
						out.statusMessage = parser.nextText();
					} else if (name.equalsIgnoreCase("statusCode")) {
						out.statusCode = parser.nextText();
					}

					// userData
					else if (name.equalsIgnoreCase("city")) {
						// compareTo == 0 is an exact, case-sensitive match against the value set
						// at the contractDetailsData start tag.
						if (root.compareTo("contractDetailsData") == 0) {
							ucd.contractDetailsData.city = parser.nextText();
						} else {
							out.userData.city = parser.nextText();
						}
					} else if (name.equalsIgnoreCase("countryCodeID")) {
						// Integer.parseInt throws NumberFormatException on empty or non-numeric
						// text, which ends the whole parse through the catch below.
						out.userData.countryCodeID = Integer.parseInt(parser.nextText());
					} else if (name.equalsIgnoreCase("modifyAlloweed")) {
						// Boolean.parseBoolean yields true only for "true" in any letter case;
						// empty or other text gives false.
						out.userData.modifyAlloweed = Boolean.parseBoolean(parser.nextText());
					} else if (name.equalsIgnoreCase("countryCodeName")) {
						out.userData.countryCodeName = parser.nextText();
					} else if (name.equalsIgnoreCase("dateOfBirth")) {
						// Goes through ConvertStringToDate, so a date not matching Dati.dateFormat
						// aborts the parse with a wrapped ParseException.
						out.userData.dateOfBith = XmlUtils.ConvertStringToDate(parser.nextText());
					} else if (name.equalsIgnoreCase("firstName")) {
						out.userData.firstName = parser.nextText();
					} else if (name.equalsIgnoreCase("houseNumber")) {
						if (root.compareTo("contractDetailsData") == 0) {
							ucd.contractDetailsData.houseNumber = parser.nextText();
						} else {
							out.userData.houseNumber = parser.nextText();
						}
					} else if (name.equalsIgnoreCase("languageID")) {
						out.userData.languageID = Integer.parseInt(parser.nextText());
					} else if (name.equalsIgnoreCase("lastName")) {
						out.userData.lastName = parser.nextText();
					} else if (name.equalsIgnoreCase("mail")) {
						out.userData.mail = parser.nextText();
					} else if (name.equalsIgnoreCase("modifyAllowed")) {
						// Fills the same field as the modifyAlloweed tag above, so whichever of
						// the two appears later in the document wins.
						out.userData.modifyAlloweed = Boolean.parseBoolean(parser.nextText());
					} else if (name.equalsIgnoreCase("personID")) {
						out.userData.personID = Integer.parseInt(parser.nextText());
					} else if (name.equalsIgnoreCase("salutationID")) {
						out.userData.salutationID = Integer.parseInt(parser.nextText());
					} else if (name.equalsIgnoreCase("company")) {
						out.userData.company = parser.nextText();
					} else if (name.equalsIgnoreCase("company2")) {
						out.userData.company2 = parser.nextText();
					} else if (name.equalsIgnoreCase("fax")) {
						out.userData.fax = parser.nextText();
					} else if (name.equalsIgnoreCase("mobilePhone")) {
						out.userData.mobilePhone = parser.nextText();
					} else if (name.equalsIgnoreCase("phone")) {
						out.userData.phone = parser.nextText();
					} else if (name.equalsIgnoreCase("street")) {
						if (root.compareTo("contractDetailsData") == 0) {
							ucd.contractDetailsData.street = parser.nextText();
						} else {
							out.userData.street = parser.nextText();
						}
					} else if (name.equalsIgnoreCase("zipCode")) {
						if (root.compareTo("contractDetailsData") == 0) {
							ucd.contractDetailsData.zipCode = parser.nextText();
						} else {
							out.userData.zipCode = parser.nextText();
						}
					}

					// contractData
					else if (name.equalsIgnoreCase("contractNumber")) {
						// Contract leaf tags always write the current ucd, so they land in the
						// right contract only inside a contractData element; outside one they
						// change the previous contract or the initial placeholder.
						ucd.contractNumber = parser.nextText();
					} else if (name.equalsIgnoreCase("contractTypeID")) {
						ucd.contractTypeID = Integer.parseInt(parser.nextText());
					} else if (name.equalsIgnoreCase("contractTypeName")) {
						ucd.contractTypeName = parser.nextText();
					} else if (name.equalsIgnoreCase("contractStateID")) {
						ucd.contractStateID = Integer.parseInt(parser.nextText());
					} else if (name.equalsIgnoreCase("contractUser")) {
						ucd.contractUser = parser.nextText();
					} else if (name.equalsIgnoreCase("isOwner")) {
						ucd.isOwner = Boolean.parseBoolean(parser.nextText());
					} else if (name.equalsIgnoreCase("contractID")) {
						// Read into a local first so the raw text is logged before
						// Integer.parseInt can fail on it.
						String cid = parser.nextText();
						Logger.log("CONTRACT ID = " + cid);
						ucd.contractID = Integer.parseInt(cid);
					} else if (name.equalsIgnoreCase("country")) {
						if (root.compareTo("contractDetailsData") == 0) {
							ucd.contractDetailsData.country = parser.nextText();
						} else {
							// Outside contractDetailsData, country belongs to the user's local
							// data rather than to the top-level address fields.
							out.userData.userLocalData.country = parser.nextText();
						}
					} else if (name.equalsIgnoreCase("language")) {
						out.userData.userLocalData.language = parser.nextText();
					} else if (name.equalsIgnoreCase("isInstantBookingEnabled")) {
						out.userData.userProfileData.isInstantBookingEnable = Boolean.parseBoolean(parser.nextText());
					} else if (name.equalsIgnoreCase("favoriteContractID")) {
						out.userData.userProfileData.favoriteContractID = Integer.parseInt(parser.nextText());
					} else if (name.equalsIgnoreCase("userCarCategoryID")) {
						out.userData.userProfileData.userCarCategoryID = Integer.parseInt(parser.nextText());
					} else if (name.equalsIgnoreCase("contractData")) {
						// A fresh contract per element, so details of one contract never leak into
						// the next.
						ucd = new UserContractData();
					} else if (name.equalsIgnoreCase("contractDetailsData")) {
						// Switches routing of the shared address tags to contract details until
						// the matching end tag resets root to empty.
						root = "contractDetailsData";
					} else if (name.equalsIgnoreCase("contractValidityStartDate")) {
						ucd.contractDetailsData.contractValidityStartDate = XmlUtils.ConvertStringToDate(parser.nextText());
					} else if (name.equalsIgnoreCase("contractValidityEndDate")) {
						ucd.contractDetailsData.contractValidityEndDate = XmlUtils.ConvertStringToDate(parser.nextText());
					} else if (name.equalsIgnoreCase("bankAccountNumber")) {
						ucd.contractDetailsData.bankAccountNumber = parser.nextText();
					} else if (name.equalsIgnoreCase("bankAccountOwner")) {
						ucd.contractDetailsData.bankAccountOwner = parser.nextText();
					} else if (name.equalsIgnoreCase("bankName")) {
						ucd.contractDetailsData.bankName = parser.nextText();
					} else if (name.equalsIgnoreCase("bankNr")) {
						ucd.contractDetailsData.bankNr = parser.nextText();
					} else if (name.equalsIgnoreCase("contractUsers")) {
						// contractUsers may repeat; each occurrence appends one entry to the list
						// in document order.
						ucd.contractDetailsData.contractUsers.add(parser.nextText());
					} else if (name.equalsIgnoreCase("creditCardInstitute")) {
						ucd.contractDetailsData.creditCardInstitute = parser.nextText();
					} else if (name.equalsIgnoreCase("creditCardNumber")) {
						ucd.contractDetailsData.creditCardNumber = parser.nextText();
					} else if (name.equalsIgnoreCase("creditCardType")) {
						ucd.contractDetailsData.creditCardType = parser.nextText();
					} else if (name.equalsIgnoreCase("creditCardValidity")) {
						ucd.contractDetailsData.creditCardValidity = parser.nextText();
					} else if (name.equalsIgnoreCase("dateOfPaymentID")) {
						ucd.contractDetailsData.dateOfPaymentID = Integer.parseInt(parser.nextText());
					} else if (name.equalsIgnoreCase("minBillingAmount")) {
						// Double.parseDouble uses a dot as decimal separator regardless of locale,
						// e.g. "10.50" gives 10.5.
						ucd.contractDetailsData.minBillingAmount = Double.parseDouble(parser.nextText());
					} else if (name.equalsIgnoreCase("numberOfCards")) {
						ucd.contractDetailsData.numberOfCards = Integer.parseInt(parser.nextText());
					} else if (name.equalsIgnoreCase("numberOfContractUsers")) {
						ucd.contractDetailsData.numberOfContractUsers = Integer.parseInt(parser.nextText());
					} else if (name.equalsIgnoreCase("wayOfPaymentTypeID")) {
						ucd.contractDetailsData.wayOfPaymentTypeID = Integer.parseInt(parser.nextText());
					} else if (name.equalsIgnoreCase("favoriteParking")) {
						// Starts a new parking holder; the cityID and parkingID tags that follow
						// fill it until the end tag stores it in the profile.
						root = "favoriteParking";
						park = new UserParkingData();
					} else if (name.equalsIgnoreCase("alternativeParking")) {
						root = "alternativeParking";
						park = new UserParkingData();
					} else if (name.equalsIgnoreCase("cityID")) {
						// cityID and parkingID always write the current park whatever root says,
						// so they end up in a parking only when they appear inside one.
						park.cityID = Integer.parseInt(parser.nextText());
					} else if (name.equalsIgnoreCase("parkingID")) {
						park.parkingID = Integer.parseInt(parser.nextText());
					}

					break;
				case XmlPullParser.END_TAG:
					name = parser.getName();
					// Closing return ends the parse; anything after it in the document is ignored.
					if (name.equalsIgnoreCase("return")) {
						done = true;
					} else if (name.equalsIgnoreCase("contractData")) {
						// The contract joins the list only here, once all its leaf and detail tags
						// have been read.
						out.userData.contractData.add(ucd);
					} else if (name.equalsIgnoreCase("contractDetailsData")) {
						root = "";
					} else if (name.equalsIgnoreCase("favoriteParking")) {
						// favoriteParking holds one parking and is overwritten by a later one,
						// while alternativeParking entries accumulate in a list.
						out.userData.userProfileData.favoriteParking = park;
						root = "";
					} else if (name.equalsIgnoreCase("alternativeParking")) {
						out.userData.userProfileData.alternativeParking.add(park);
						root = "";
					}

					break;

				default:
					break;
				}
				eventType = parser.next();
			}

		} catch (Exception e) {
			// The partly built AuthOutput is discarded; the caller gets only the wrapped
			// exception.
			Logger.log("EXC---\n" + e.getMessage() + ", causa: " + e.getCause());
			throw new RuntimeException(e);
		}

		return out;
	}

	/**
	 * UpdateUserProfileResponse: parser degli elementi per l'aggironamento
	 * dell'utente
	 * 
	 * @param parser
	 */

	public static UpdateOutput parserUpdateUserProfileService(XmlPullParser parser) {
		// Reads only statusCode and statusMessage from the profile update response; every other
		// element is passed over without effect.
		UpdateOutput out = new UpdateOutput();
		Logger.log("parser_UpdateUserProfileService");
		int eventType;
		boolean done = false;
		try {
			eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT && !done) {
				String name = null;
				switch (eventType) {
				case XmlPullParser.START_TAG:
					name = parser.getName();
					if (name.equalsIgnoreCase("statusMessage")) {
						out.statusMessage = parser.nextText();
					} else if (name.equalsIgnoreCase("statusCode")) {
						out.statusCode = parser.nextText();
					}

					break;
				case XmlPullParser.END_TAG:
					name = parser.getName();
					if (name.equalsIgnoreCase("return")) {
						done = true;
					}

					break;

				default:
					break;
				}
				eventType = parser.next();
			}

		} catch (Exception e) {

			// Wraps any parse error in RuntimeException without logging it first.
			throw new RuntimeException(e);
		}
		return out;
	}

	/**
	 * RetrieveParkingsResponse: parser per la ricerca parking
	 * 
	 * @param parser
	 */

	public static RetrParkOutput parserRetrPark(XmlPullParser parser) {
		// Builds the province, city and parking tree of the parkings response and also registers
		// every parking and car category in the global maps in Dati.
		RetrParkOutput out = new RetrParkOutput();

		int eventType;
		boolean done = false;
		try {
			eventType = parser.getEventType();
			// One current holder per nesting level, each replaced when its container opens and
			// attached to the holder one level up when it closes. A city that closes before any
			// province has opened is attached to this initial placeholder province, which is never
			// returned.
			SystemProvinceData systProvData = new SystemProvinceData();
			SystemCityData systCityData = new SystemCityData();
			SystemParkingData systParkData = new SystemParkingData();
			SystemCarCategoryTypeData systCarCatTypeData = new SystemCarCategoryTypeData();
			SystemRentalTypeData systRentTypeData = new SystemRentalTypeData();
			SystemParkingDynData systParkDynData = new SystemParkingDynData();
			SystemParkingOpeningTimeData systParkOpen = new SystemParkingOpeningTimeData();
			SystemCarCategoryData systCarCatData = new SystemCarCategoryData();
			SystemParkingPickupReturnData systParkingPickup = new SystemParkingPickupReturnData();
			while (eventType != XmlPullParser.END_DOCUMENT && !done) {
				String name = null;
				switch (eventType) {
				case XmlPullParser.START_TAG:
					name = parser.getName();
					if (name.equalsIgnoreCase("statusMessage")) {
						out.statusMessage = parser.nextText();
					} else if (name.equalsIgnoreCase("statusCode")) {
						out.statusCode = parser.nextText();
					}
					// SystemProvinceData
					else if (name.equalsIgnoreCase("systemProvinceData")) {
						systProvData = new SystemProvinceData();
					} else if (name.equalsIgnoreCase("provinceID")) {
						systProvData.provinceID = Integer.parseInt(parser.nextText());
					} else if (name.equalsIgnoreCase("provinceName")) {
						systProvData.provinceName = parser.nextText();
					}

					// SystemCityData
					else if (name.equalsIgnoreCase("systemCityData")) {
						systCityData = new SystemCityData();
					} else if (name.equalsIgnoreCase("cityID")) {
						// cityID always fills the current city holder, just as parkingID always
						// fills the current parking.
						systCityData.cityID = Integer.parseInt(parser.nextText());
					} else if (name.equalsIgnoreCase("cityName")) {
						systCityData.cityName = parser.nextText();
					}

					// SystemParkingData
					else if (name.equalsIgnoreCase("systemParkingData")) {
						systParkData = new SystemParkingData();
					} else if (name.equalsIgnoreCase("allowedContractID")) {
						// allowedContractID may repeat; each value is appended to the current
						// parking's list in document order.
						int alloweedContract = Integer.parseInt(parser.nextText());
						if (systParkData != null)
							systParkData.allowedContractID.add(alloweedContract);
					} else if (name.equalsIgnoreCase("parkingCity")) {
						systParkData.parkingCity = parser.nextText();
					} else if (name.equalsIgnoreCase("parkingHouseNumber")) {
						systParkData.parkingHouseNumber = parser.nextText();
					} else if (name.equalsIgnoreCase("parkingID")) {
						systParkData.parkingID = Integer.parseInt(parser.nextText());
						Logger.log("vsc parkId = " + systParkData.parkingID);
					} else if (name.equalsIgnoreCase("parkingGroupID")) {
						systParkData.parkingGroupID = Integer.parseInt(parser.nextText());
					} else if (name.equalsIgnoreCase("parkingLatitude")) {
						// Coordinates use Double.parseDouble with a dot as decimal separator, e.g.
						// "45.46" gives 45.46.
						systParkData.parkingLatitude = Double.parseDouble(parser.nextText());
						Logger.log("vsc parkingLatitude = " + systParkData.parkingLatitude);
					} else if (name.equalsIgnoreCase("parkingLongitude")) {
						systParkData.parkingLongitude = Double.parseDouble(parser.nextText());
						Logger.log("vsc parkingLongitude = " + systParkData.parkingLongitude);
					} else if (name.equalsIgnoreCase("parkingName")) {
						systParkData.parkingName = parser.nextText();
						Logger.log("vsc parkName = " + systParkData.parkingName);
					} else if (name.equalsIgnoreCase("parkingStreet")) {
						systParkData.parkingStreet = parser.nextText();
					} else if (name.equalsIgnoreCase("parkingZipCode")) {
						systParkData.parkingZipCode = parser.nextText();
					}
					// SystemCarCategoryType
					else if (name.equalsIgnoreCase("systemCarCategoryTypeData")) {
						systCarCatTypeData = new SystemCarCategoryTypeData();
					} else if (name.equalsIgnoreCase("isDedicated")) {
						// isDedicated and dedicatedParentParkingID belong to the parking, not to
						// the category type opened nearby, so they write systParkData.
						systParkData.isDedicated = Boolean.parseBoolean(parser.nextText());
						Logger.log("vsc isDedicated = " + systParkData.isDedicated);
					} else if (name.equalsIgnoreCase("dedicatedParentParkingID")) {
						systParkData.dedicatedParentParkingID = Integer.parseInt(parser.nextText());
						Logger.log("vsc dedicatedParentParkingID = " + systParkData.dedicatedParentParkingID);
					} else if (name.equalsIgnoreCase("carCategoryTypeID")) {
						systCarCatTypeData.carCategoryTypeID = Integer.parseInt(parser.nextText());
					} else if (name.equalsIgnoreCase("carCategoryTypeName")) {
						systCarCatTypeData.carCategoryTypeName = parser.nextText();
					} else if (name.equalsIgnoreCase("isElectrical")) {
						systCarCatTypeData.isElectrical = Boolean.parseBoolean(parser.nextText());
					}
					// SystemRentalTypeData
					else if (name.equalsIgnoreCase("systemRentalTypeData")) {
						systRentTypeData = new SystemRentalTypeData();
					} else if (name.equalsIgnoreCase("rentalTypeId")) {
						// Matched case-insensitively, so rentalTypeId and rentalTypeID in the
						// response both land here.
						systRentTypeData.rentalTypeID = Integer.parseInt(parser.nextText());
					} else if (name.equalsIgnoreCase("rentalTypeName")) {
						systRentTypeData.rentalTypeName = parser.nextText();
					}
					// SystemParkingDynData
					else if (name.equalsIgnoreCase("systemParkingDynData")) {
						systParkDynData = new SystemParkingDynData();
					} else if (name.equalsIgnoreCase("dynName")) {
						systParkDynData.dynName = parser.nextText();
					} else if (name.equalsIgnoreCase("dynValue")) {
						systParkDynData.dynValue = parser.nextText();
					}
					// SystemParkingOpeningTimeData
					else if (name.equalsIgnoreCase("systemParkingOpeningTimeData")) {
						systParkOpen = new SystemParkingOpeningTimeData();
					} else if (name.equalsIgnoreCase("dayOfWeekID")) {
						// dayOfWeekID is also the key under which this opening time is stored in
						// the parking at its end tag, so it must appear before
						// systemParkingOpeningTimeData closes.
						systParkOpen.dayOfWeekID = Integer.parseInt(parser.nextText());
					}
					// SystemCarCategoryData
					else if (name.equalsIgnoreCase("systemCarCategoryData")) {
						systCarCatData = new SystemCarCategoryData();
					} else if (name.equalsIgnoreCase("carCategoryID")) {
						systCarCatData.carCategoryID = Integer.parseInt(parser.nextText());
					} else if (name.equalsIgnoreCase("carCategoryName")) {
						systCarCatData.carCategoryName = parser.nextText();
					}
					// SystemParkingPickupReturnData
					else if (name.equalsIgnoreCase("systemParkingPickupReturnData")) {
						systParkingPickup = new SystemParkingPickupReturnData();
					} else if (name.equalsIgnoreCase("openFrom")) {
						// Opening and closing times are kept as raw text, not converted to dates.
						systParkingPickup.openFrom = parser.nextText();
					} else if (name.equalsIgnoreCase("openTill")) {
						systParkingPickup.openTill = parser.nextText();
					} else if (name.equalsIgnoreCase("pickupOrReturnID")) {
						systParkingPickup.pickupOrReturnID = Integer.parseInt(parser.nextText());
					}

					break;
				case XmlPullParser.END_TAG:
					name = parser.getName();
					if (name.equalsIgnoreCase("return")) {
						done = true;
					} else if (name.equalsIgnoreCase("systemProvinceData")) {
						// A province joins the result only at its end tag, after all its cities
						// have been attached to it.
						out.systemProvinceData.add(systProvData);
					} else if (name.equalsIgnoreCase("systemCityData")) {
						systProvData.systemCityData.add(systCityData);
					} else if (name.equalsIgnoreCase("systemParkingData")) {
						// By now the parking's category types, rental types, dynamic data and
						// opening times have been attached at their own end tags. It is put into
						// Dati.mapParkingData under its parkingID and then compared with the
						// favourite parking read from Dati.authOutput; if any link in that chain
						// is null, the NullPointerException is wrapped and ends the parse.
						systCityData.systemParkingData.add(systParkData);
						Dati.mapParkingData.put(systParkData.parkingID, systParkData);

						// aggiorna favPark se coincide con il parcheggio preferito dell'utente
						if (systParkData.parkingID == Dati.authOutput.userData.userProfileData.favoriteParking.parkingID)
							Dati.favPark = systParkData;
					} else if (name.equalsIgnoreCase("systemCarCategoryTypeData")) {
						// Category types, rental types and dynamic data attach to the current
						// parking, which is still open at this point.
						systParkData.systemCarCategoryTypeData.add(systCarCatTypeData);
					} else if (name.equalsIgnoreCase("systemRentalTypeData")) {
						systParkData.systemRentalTypeData.add(systRentTypeData);
					} else if (name.equalsIgnoreCase("systemParkingDynData")) {
						systParkData.systemParkingDynData.add(systParkDynData);
					} else if (name.equalsIgnoreCase("systemParkingOpeningTimeData")) {
						// Stored under its dayOfWeekID, e.g. an opening time with dayOfWeekID 3 is
						// put under key 3.
						systParkData.systemParkingOpeningTimeData.put(systParkOpen.dayOfWeekID, systParkOpen);
					} else if (name.equalsIgnoreCase("systemCarCategoryData")) {
						// Each car category goes both into its type and into
						// Dati.mapCarCategoryData keyed by carCategoryID, so the global map
						// gathers categories from all parkings.
						systCarCatTypeData.systemCarCategoryData.put(systCarCatData.carCategoryID, systCarCatData);
						Dati.mapCarCategoryData.put(systCarCatData.carCategoryID, systCarCatData);
					} else if (name.equalsIgnoreCase("systemParkingPickupReturnData")) {
						// Pickup and return windows nest inside an opening time, not directly
						// inside the parking.
						systParkOpen.systemParkingPickupReturnData.add(systParkingPickup);
					} else if (name.equalsIgnoreCase("allowedContractID")) {

					}

					break;

				default:
					break;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			// Parkings and categories registered in Dati before a failure stay there even though
			// out is discarded.
			Logger.log("EXC---\n" + e.getMessage() + ", causa: " + e.getCause());
			throw new RuntimeException(e);
		}
		return out;
	}

	/**
	 * RetrieveSystemSettingsResponse: parser per le impostazioni di sistema
	 * 
	 * @param parser
	 */
	public static RetrSystOutput parserRetrSyst(XmlPullParser parser) {
		// Builds the nested system settings: SystemSettingsData holds
		// SystemReservationSettingsData, which holds SystemLangUnsReasonData, then
		// SystemUnsReasonTypeData, then SystemUnsReasonData.
		RetrSystOutput out = new RetrSystOutput();
		Logger.log("parser_RetrSyst");
		int eventType;
		boolean done = false;
		try {
			eventType = parser.getEventType();
			// Current holders for the five nesting levels, each replaced on open and attached to
			// its parent on close.
			SystemSettingsData systSettData = new SystemSettingsData();
			SystemReservationSettingsData systResSettData = new SystemReservationSettingsData();
			SystemLangUnsReasonData systLangUnsReaData = new SystemLangUnsReasonData();
			SystemUnsReasonTypeData systUnsReaTypeData = new SystemUnsReasonTypeData();
			SystemUnsReasonData systUnsReaData = new SystemUnsReasonData();
			while (eventType != XmlPullParser.END_DOCUMENT && !done) {
				String name = null;
				switch (eventType) {
				case XmlPullParser.START_TAG:
					name = parser.getName();
					if (name.equalsIgnoreCase("statusMessage")) {
						out.statusMessage = parser.nextText();
					} else if (name.equalsIgnoreCase("statusCode")) {
						out.statusCode = parser.nextText();
					}

					else if (name.equalsIgnoreCase("systemSettingsData")) {
						systSettData = new SystemSettingsData();
					}

					else if (name.equalsIgnoreCase("systemReservationSettingsData")) {
						systResSettData = new SystemReservationSettingsData();
					} else if (name.equalsIgnoreCase("isElectricalLastMinute")) {
						systResSettData.isElectricalLastMinute = Boolean.parseBoolean(parser.nextText());
					} else if (name.equalsIgnoreCase("isLastMinute")) {
						systResSettData.isLastMinute = Boolean.parseBoolean(parser.nextText());
					} else if (name.equalsIgnoreCase("reservationGridInterval")) {
						systResSettData.reservationGridInterval = Integer.parseInt(parser.nextText());
						// The grid interval is copied to Dati.reservationGridInterval as soon as
						// it is read, not at the end tag, so the global value changes even if the
						// parse fails later.
						Dati.reservationGridInterval = systResSettData.reservationGridInterval;
					} else if (name.equalsIgnoreCase("reservationMaxDuration")) {
						// The received value is multiplied by 60 before storing, e.g. text "4"
						// stores 240, while reservationMinDuration below is stored as received.
						systResSettData.reservationMaxDuration = Integer.parseInt(parser.nextText()) * 60;
					} else if (name.equalsIgnoreCase("reservationMinDuration")) {
						systResSettData.reservationMinDuration = Integer.parseInt(parser.nextText());
					} else if (name.equalsIgnoreCase("toleranceOnewayStartReservation")) {
						systResSettData.toleranceOnewayStartReservation = Integer.parseInt(parser.nextText());
					} else if (name.equalsIgnoreCase("isOneWayAllowed")) {
						systResSettData.isOneWayAllowed = Boolean.parseBoolean(parser.nextText());
						Logger.log("vsc isOneWayAllowed " + systResSettData.isOneWayAllowed);
					}

					else if (name.equalsIgnoreCase("systemLangUnsReasonData")) {
						systLangUnsReaData = new SystemLangUnsReasonData();
					} else if (name.equalsIgnoreCase("languageID")) {
						// languageID in this response fills the current SystemLangUnsReasonData
						// holder.
						systLangUnsReaData.languageID = Integer.parseInt(parser.nextText());
					}

					else if (name.equalsIgnoreCase("systemUnsReasonTypeData")) {
						systUnsReaTypeData = new SystemUnsReasonTypeData();
					} else if (name.equalsIgnoreCase("unsReasonTypeID")) {
						systUnsReaTypeData.unsReasonTypeID = Integer.parseInt(parser.nextText());
					} else if (name.equalsIgnoreCase("unsReasonTypeName")) {
						systUnsReaTypeData.unsReasonTypeName = parser.nextText();
					}

					else if (name.equalsIgnoreCase("systemUnsReasonData")) {
						systUnsReaData = new SystemUnsReasonData();
					} else if (name.equalsIgnoreCase("unsReasonID")) {
						systUnsReaData.unsReasonID = Integer.parseInt(parser.nextText());
					} else if (name.equalsIgnoreCase("unsReasonName")) {
						systUnsReaData.unsReasonName = parser.nextText();
					}

					break;
				case XmlPullParser.END_TAG:
					name = parser.getName();
					if (name.equalsIgnoreCase("return")) {
						done = true;
					} else if (name.equalsIgnoreCase("systemSettingsData")) {
						out.systemSettingsData.add(systSettData);
					} else if (name.equalsIgnoreCase("systemReservationSettingsData")) {
						// Each level is attached to the holder one level up that is current at its
						// end tag, so the order of closing tags shapes the tree.
						systSettData.systemReservationSettingsData.add(systResSettData);
					} else if (name.equalsIgnoreCase("systemLangUnsReasonData")) {
						systResSettData.systemLangUnsReasonData.add(systLangUnsReaData);

					} else if (name.equalsIgnoreCase("systemUnsReasonTypeData")) {
						systLangUnsReaData.systemUnsReasonTypeData.add(systUnsReaTypeData);
					} else if (name.equalsIgnoreCase("systemUnsReasonData")) {
						systUnsReaTypeData.systemUnsReasonData.add(systUnsReaData);
					}

					break;

				default:
					break;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			Logger.log("EXC---\n" + e.getMessage() + ", causa: " + e.getCause());
			throw new RuntimeException(e);
		}
		return out;
	}

	/**
	 * CheckParkingAvailabilityResponse: parser per la disponibilta di parcheggio
	 * 
	 * @param parser
	 */
	public static RetrAvailOutput parserRetrParkAvailability(XmlPullParser parser) {
		// Collects one SystemParkingAvailabilityData per element of the availability response into
		// out.systemParkingAvailabilityData, in document order.
		RetrAvailOutput out = new RetrAvailOutput();
		Logger.log("parser_RetrParkAvail " + parser.getText());

		int eventType;
		boolean done = false;
		try {
			eventType = parser.getEventType();
			SystemParkingAvailabilityData parkAvail = new SystemParkingAvailabilityData();
			while (eventType != XmlPullParser.END_DOCUMENT && !done) {
				String name = null;
				switch (eventType) {
				case XmlPullParser.START_TAG:
					name = parser.getName();
					if (name.equalsIgnoreCase("statusMessage")) {
						out.statusMessage = parser.nextText();
					} else if (name.equalsIgnoreCase("statusCode")) {
						out.statusCode = parser.nextText();
					}

					/// SystemParkingAvailaibility
					else if (name.equalsIgnoreCase("systemParkingAvailabilityData")) {
						// A new record per element, so list values from one record don't carry
						// into the next.
						parkAvail = new SystemParkingAvailabilityData();
					} else if (name.equalsIgnoreCase("carMake")) {
						// carMake, fuelTypes, carCategoryID and numberOfSeats may repeat inside
						// one record; each occurrence appends to the matching list.
						parkAvail.carMake.add(parser.nextText());
					} else if (name.equalsIgnoreCase("fuelTypes")) {
						parkAvail.fuelTypes.add(parser.nextText());
					} else if (name.equalsIgnoreCase("carCategoryID")) {
						// e.g. three carCategoryID tags with 1, 2 and 5 give a list of three IDs
						// in that order.
						parkAvail.carCategoryID.add(Integer.parseInt(parser.nextText()));
					} else if (name.equalsIgnoreCase("numberOfSeats")) {
						parkAvail.numberOfSeats.add(Integer.parseInt(parser.nextText()));
					} else if (name.equalsIgnoreCase("isAvailable")) {
						// Only "true" in any letter case gives true; empty text reads as false.
						parkAvail.isAvailable = Boolean.parseBoolean(parser.nextText());
						Logger.log("vsc XMLUtils isAvailable = " + parkAvail.isAvailable);
					} else if (name.equalsIgnoreCase("parkingID")) {
						parkAvail.parkingID = Integer.parseInt(parser.nextText());
						Logger.log("vsc XMLUtils parkingID = " + parkAvail.parkingID);
					}
					break;
				case XmlPullParser.END_TAG:
					name = parser.getName();
					if (name.equalsIgnoreCase("return")) {
						done = true;
					} else if (name.equalsIgnoreCase("systemParkingAvailabilityData")) {
						// Only records whose closing tag was seen are returned.
						out.systemParkingAvailabilityData.add(parkAvail);
					}

					break;

				default:
					break;
				}
				eventType = parser.next();
			}

		} catch (Exception e) {
			Logger.log("EXC---\n" + e.getMessage() + ", causa: " + e.getCause());
			throw new RuntimeException(e);
		}
		return out;
	}

	/**
	 * RetrieveHistoryResponse: parser per la cronologia delle reservation
	 * 
	 * @param parser
	 */
	public static RetrHistOutput parserRetrieveHistory(XmlPullParser parser) {
		// Collects one ReservationHistoryData per reservationHistoryData element into
		// out.reservationHistoryData, in document order.
		RetrHistOutput out = new RetrHistOutput();
		int eventType;
		boolean done = false;
		try {
			eventType = parser.getEventType();
			ReservationHistoryData resHist = new ReservationHistoryData();
			while (eventType != XmlPullParser.END_DOCUMENT && !done) {
				String name = null;
				switch (eventType) {
				case XmlPullParser.START_TAG:
					name = parser.getName();
					if (name.equalsIgnoreCase("statusMessage")) {
						out.statusMessage = parser.nextText();
					} else if (name.equalsIgnoreCase("statusCode")) {
						out.statusCode = parser.nextText();
					} else if (name.equalsIgnoreCase("reservationHistoryData")) {
						resHist = new ReservationHistoryData();
					} else if (name.equalsIgnoreCase("reservationID")) {
						resHist.reservationID = Integer.parseInt(parser.nextText());
					} else if (name.equalsIgnoreCase("carCategoryID")) {
						resHist.carCategoryID = Integer.parseInt(parser.nextText());
					} else if (name.equalsIgnoreCase("departureParkingID")) {
						resHist.departureParkingID = Integer.parseInt(parser.nextText());
					} else if (name.equalsIgnoreCase("keyDistributorNumber")) {
						resHist.keyDistributorNumber = parser.nextText();
					} else if (name.equalsIgnoreCase("arrivalParkingID")) {
						resHist.arrivalParkingID = Integer.parseInt(parser.nextText());
					} else if (name.equalsIgnoreCase("contractID")) {
						resHist.contractID = Integer.parseInt(parser.nextText());
					} else if (name.equalsIgnoreCase("reservationDuration")) {
						resHist.reservationDuration = Integer.parseInt(parser.nextText());
					} else if (name.equalsIgnoreCase("reservationStateId")) {
						// equalsIgnoreCase lets reservationStateId match reservationStateID as
						// well.
						resHist.reservationStateID = Integer.parseInt(parser.nextText());
					} else if (name.equalsIgnoreCase("carName")) {
						resHist.carName = parser.nextText();
					} else if (name.equalsIgnoreCase("carPlate")) {
						resHist.carPlate = parser.nextText();
					} else if (name.equalsIgnoreCase("reservationStartDate")) {
						// Start, end and maxReservationEndDate pass through ConvertStringToDate;
						// one malformed date aborts the whole history, not just that record.
						resHist.reservationStartDate = XmlUtils.ConvertStringToDate(parser.nextText());
					} else if (name.equalsIgnoreCase("reservationEndDate")) {
						resHist.reservationEndDate = XmlUtils.ConvertStringToDate(parser.nextText());
					} else if (name.equalsIgnoreCase("rentalTypeID")) {
						resHist.rentalTypeID = Integer.parseInt(parser.nextText());
					} else if (name.equalsIgnoreCase("virtualRentalTypeID")) {
						resHist.virtualRentalTypeID = Integer.parseInt(parser.nextText());
					} else if (name.equalsIgnoreCase("virtualRentalID")) {
						resHist.virtualRentalID = Integer.parseInt(parser.nextText());
					} else if (name.equalsIgnoreCase("departureParkingGroupID")) {
						resHist.departureParkingGroupID = Integer.parseInt(parser.nextText());
					} else if (name.equalsIgnoreCase("arrivalParkingGroupID")) {
						resHist.arrivalParkingGroupID = Integer.parseInt(parser.nextText());
					} else if (name.equalsIgnoreCase("maxReservationEndDate")) {
						resHist.maxReservationEndDate = XmlUtils.ConvertStringToDate(parser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					name = parser.getName();
					if (name.equalsIgnoreCase("return")) {
						done = true;
					} else if (name.equalsIgnoreCase("reservationHistoryData")) {
						// Only closed records are added; leaf tags outside any record write a
						// placeholder that is never returned.
						out.reservationHistoryData.add(resHist);
					}

					break;

				default:
					break;
				}
				eventType = parser.next();
			}

		} catch (Exception e) {
			Logger.log("EXC---\n" + e.getMessage() + ", causa: " + e.getCause());
			throw new RuntimeException(e);
		}
		return out;
	}

	/**
	 * CancelReservationResponse: parser per la cancellazione di una reservation
	 * 
	 * @param parser
	 */
	public static CancelPropOutput parserCancelReservation(XmlPullParser parser) {
		// Reads only the status code and message of the cancellation response.
		CancelPropOutput out = new CancelPropOutput();
		Logger.log("parser_CancelRes");
		int eventType;
		boolean done = false;
		try {
			eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT && !done) {
				String name = null;
				switch (eventType) {
				case XmlPullParser.START_TAG:
					name = parser.getName();
					if (name.equalsIgnoreCase("statusMessage")) {
						out.statusMessage = parser.nextText();
					} else if (name.equalsIgnoreCase("statusCode")) {
						out.statusCode = parser.nextText();
					}
					break;
				case XmlPullParser.END_TAG:
					name = parser.getName();
					if (name.equalsIgnoreCase("return")) {
						done = true;
					}
					break;

				default:
					break;
				}
				eventType = parser.next();
			}

		} catch (Exception e) {
			Logger.log("EXC---\n" + e.getMessage() + ", causa: " + e.getCause());
			throw new RuntimeException(e);
		}

		return out;
	}

	/**
	 * SaveReservationProposalResponse: parser per il salvataggio dell'offerta fatta
	 * per l'auto
	 * 
	 * @param parser
	 */
	public static SavePropOutput parserSaveResProposal(XmlPullParser parser) {
		// Fills the single out.reservationData from the save response; with no container tags, a
		// repeated leaf tag overwrites the earlier value.
		SavePropOutput out = new SavePropOutput();
		Logger.log("parser_SaveResProp");
		int eventType;
		boolean done = false;
		try {
			eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT && !done) {
				String name = null;
				switch (eventType) {
				case XmlPullParser.START_TAG:
					name = parser.getName();
					if (name.equalsIgnoreCase("statusMessage")) {
						out.statusMessage = parser.nextText();
					} else if (name.equalsIgnoreCase("statusCode")) {
						out.statusCode = parser.nextText();
					}

					else if (name.equalsIgnoreCase("reservationID")) {
						out.reservationData.reservationID = Integer.parseInt(parser.nextText());
					} else if (name.equalsIgnoreCase("carCategoryID")) {
						out.reservationData.carCategoryID = Integer.parseInt(parser.nextText());
					} else if (name.equalsIgnoreCase("departureParkingID")) {
						out.reservationData.departureParkingID = Integer.parseInt(parser.nextText());
					} else if (name.equalsIgnoreCase("departureParkingGroupID")) {
						out.reservationData.departureParkingGroupID = Integer.parseInt(parser.nextText());
					} else if (name.equalsIgnoreCase("arrivalParkingID")) {
						out.reservationData.arrivalParkingID = Integer.parseInt(parser.nextText());
					} else if (name.equalsIgnoreCase("arrivalParkingGroupID")) {
						out.reservationData.arrivalParkingGroupID = Integer.parseInt(parser.nextText());
					} else if (name.equalsIgnoreCase("contractID")) {
						out.reservationData.contractID = Integer.parseInt(parser.nextText());
					} else if (name.equalsIgnoreCase("rentalTypeID")) {
						out.reservationData.rentalTypeID = Integer.parseInt(parser.nextText());
					} else if (name.equalsIgnoreCase("virtualRentalID")) {
						out.reservationData.virtualRentalID = Integer.parseInt(parser.nextText());
					} else if (name.equalsIgnoreCase("virtualRentalTypeID")) {
						out.reservationData.virtualRentalTypeID = Integer.parseInt(parser.nextText());
					} else if (name.equalsIgnoreCase("reservationStartDate")) {
						// Dates go through ConvertStringToDate and so depend on Dati.dateFormat
						// matching the response text.
						out.reservationData.reservationStartDate = XmlUtils.ConvertStringToDate(parser.nextText());
					} else if (name.equalsIgnoreCase("reservationEndDate")) {
						out.reservationData.reservationEndDate = XmlUtils.ConvertStringToDate(parser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					name = parser.getName();
					if (name.equalsIgnoreCase("return")) {
						done = true;
					}
					break;

				default:
					break;
				}
				eventType = parser.next();
			}

		} catch (Exception e) {
			Logger.log("EXC---\n" + e.getMessage() + ", causa: " + e.getCause());
			throw new RuntimeException(e);
		}
		return out;
	}

	/**
	 * RetrieveProposalResponse: parser dall'offerta proposta all'utente
	 * 
	 * @param parser
	 */
	public static RetrPropOutput parserRetrieveProposal(XmlPullParser parser) {
		// Builds the proposal tree: each ReservationProposalData holds cars, and each car holds
		// timeline entries.
		RetrPropOutput out = new RetrPropOutput();
		Logger.log("parser_RetrProp");

		int eventType;
		boolean done = false;
		try {
			eventType = parser.getEventType();
			ReservationProposalData resProp = new ReservationProposalData();
			ReservationProposalCarData resCar = new ReservationProposalCarData();
			ReservationProposalCarTimelineData resTime = new ReservationProposalCarTimelineData();

			while (eventType != XmlPullParser.END_DOCUMENT && !done) {
				String name = null;
				switch (eventType) {
				case XmlPullParser.START_TAG:
					name = parser.getName();
					if (name.equalsIgnoreCase("statusMessage")) {
						out.statusMessage = parser.nextText();
					} else if (name.equalsIgnoreCase("statusCode")) {
						out.statusCode = parser.nextText();
					}

					// reservationProposalData
					else if (name.equalsIgnoreCase("ReservationProposalData")) {
						// Container names are matched case-insensitively, so
						// ReservationProposalData and reservationProposalData both open a new
						// proposal.
						resProp = new ReservationProposalData();
					} else if (name.equalsIgnoreCase("totalPrice")) {
						// totalPrice is read with Integer.parseInt, so text such as "12.50" throws
						// NumberFormatException and ends the parse.
						resProp.totalPrice = Integer.parseInt(parser.nextText());
					} else if (name.equalsIgnoreCase("departureParkingID")) {
						resProp.departureParkingID = Integer.parseInt(parser.nextText());
					} else if (name.equalsIgnoreCase("arrivalParkingID")) {
						resProp.arrivalParkingID = Integer.parseInt(parser.nextText());
					} else if (name.equalsIgnoreCase("carCategoryTypeID")) {
						resProp.carCategoryTypeID = Integer.parseInt(parser.nextText());
					} else if (name.equalsIgnoreCase("carCategoryID")) {
						resProp.carCategoryID = Integer.parseInt(parser.nextText());
					} else if (name.equalsIgnoreCase("virtualRentalID")) {
						resProp.virtualRentalID = Integer.parseInt(parser.nextText());
					} else if (name.equalsIgnoreCase("virtualRentalTypeID")) {
						resProp.virtualRentalTypeID = Integer.parseInt(parser.nextText());
					} else if (name.equalsIgnoreCase("priceRangeID")) {
						resProp.priceRangeID = Integer.parseInt(parser.nextText());
					} else if (name.equalsIgnoreCase("offerID")) {
						resProp.offerID = Integer.parseInt(parser.nextText());
					} else if (name.equalsIgnoreCase("startDate")) {
						resProp.startDate = XmlUtils.ConvertStringToDate(parser.nextText());
					} else if (name.equalsIgnoreCase("endDate")) {
						resProp.endDate = XmlUtils.ConvertStringToDate(parser.nextText());
					} else if (name.equalsIgnoreCase("reservationTime")) {
						resProp.reservationTime = XmlUtils.ConvertStringToDate(parser.nextText());
					}

					// reservationProposalCarData
					else if (name.equalsIgnoreCase("ReservationProposalCarData")) {
						resCar = new ReservationProposalCarData();
					} else if (name.equalsIgnoreCase("carName")) {
						resCar.carName = parser.nextText();
					} else if (name.equalsIgnoreCase("carPlate")) {
						resCar.carPlate = parser.nextText();
					} else if (name.equalsIgnoreCase("carManufacturer")) {
						resCar.carManufacturer = parser.nextText();
					} else if (name.equalsIgnoreCase("keyDistributorNumber")) {
						resCar.keyDistributorNumber = parser.nextText();
					} else if (name.equalsIgnoreCase("carModel")) {
						resCar.carModel = parser.nextText();
					} else if (name.equalsIgnoreCase("carSeats")) {
						// carSeats is kept as text, unlike numberOfSeats in the availability
						// parser.
						resCar.carSeats = parser.nextText();
					} else if (name.equalsIgnoreCase("carFuelType")) {
						resCar.carFuelType = parser.nextText();
					}

					// reservationProposalCarTimelineData
					else if (name.equalsIgnoreCase("ReservationProposalCarTimelineData")) {
						resTime = new ReservationProposalCarTimelineData();
					} else if (name.equalsIgnoreCase("availableFrom")) {
						// availableFrom and availableTill bound one timeline entry of the current
						// car.
						resTime.availableFrom = XmlUtils.ConvertStringToDate(parser.nextText());
					} else if (name.equalsIgnoreCase("availableTill")) {
						resTime.availableTill = XmlUtils.ConvertStringToDate(parser.nextText());
					}

					break;

				case XmlPullParser.END_TAG:
					name = parser.getName();
					if (name.equalsIgnoreCase("return")) {
						done = true;
					} else if (name.equalsIgnoreCase("ReservationProposalData")) {
						// A proposal is appended at its end tag, after its cars have been attached
						// to it.
						out.reservationProposalData.add(resProp);
					} else if (name.equalsIgnoreCase("ReservationProposalCarData")) {
						resProp.reservationProposalCarData.add(resCar);
					} else if (name.equalsIgnoreCase("ReservationProposalCarTimelineData")) {
						// Timeline entries attach to whichever car is current at their end tag.
						resCar.reservationProposalCarTimelineData.add(resTime);
					}
					break;

				default:
					break;
				}
				eventType = parser.next();
			}

		} catch (Exception e) {
			Logger.log("EXC---\n" + e.getMessage() + ", causa: " + e.getCause());
			throw new RuntimeException(e);
		}
		return out;

	}

	/**
	 * ExecuteCarCommandResponse: parser per l'esecuzione del comando per l'auto
	 * 
	 * @param parser
	 */
	public static ExecuteOutput parserExecuteCommand(XmlPullParser parser) {
		// Reads the status code and message of the car command response; no other element is kept.
		ExecuteOutput out = new ExecuteOutput();
		Logger.log("parserExecuteCommand");
		int eventType;
		boolean done = false;
		try {
			eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT && !done) {
				String name = null;
				switch (eventType) {
				case XmlPullParser.START_TAG:
					name = parser.getName();
					if (name.equalsIgnoreCase("statusMessage")) {
						out.statusMessage = parser.nextText();
					} else if (name.equalsIgnoreCase("statusCode")) {
						out.statusCode = parser.nextText();
					}

					break;
				case XmlPullParser.END_TAG:
					name = parser.getName();
					if (name.equalsIgnoreCase("return")) {
						done = true;
					}

					break;

				default:
					break;
				}
				eventType = parser.next();
			}

		} catch (Exception e) {
			Logger.log("EXC---\n" + e.getMessage() + ", causa: " + e.getCause());
			throw new RuntimeException(e);
		}
		return out;
	}

	/**
	 * Retrieve_Commands_Grants_Status per i comandi consentiti
	 * 
	 * @param parser
	 */
	public static RetrCommandOutput parserRetrieveCommandsGrants(XmlPullParser parser) {
		// Reads the status and two flags for whether car commands and key distributor commands are
		// permitted; a flag whose tag is absent keeps the value RetrCommandOutput starts with.
		RetrCommandOutput out = new RetrCommandOutput();
		Logger.log("parserRetrieveCommandsGrants");
		int eventType;
		boolean done = false;
		try {
			eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT && !done) {
				String name = null;
				switch (eventType) {
				case XmlPullParser.START_TAG:
					name = parser.getName();
					if (name.equalsIgnoreCase("statusMessage")) {
						out.statusMessage = parser.nextText();
					} else if (name.equalsIgnoreCase("statusCode")) {
						out.statusCode = parser.nextText();

					} else if (name.equalsIgnoreCase("isCarCommandsAllowed")) {
						// parseBoolean gives false for anything but "true", so an empty tag reads
						// as not allowed.
						out.isCarCommandsAllowed = Boolean.parseBoolean(parser.nextText());
					} else if (name.equalsIgnoreCase("isKeyDistributorCommandsAllowed")) {
						out.isKeyDistributorCommandsAllowed = Boolean.parseBoolean(parser.nextText());
					}

					break;
				case XmlPullParser.END_TAG:
					name = parser.getName();
					if (name.equalsIgnoreCase("return")) {
						done = true;
					}

					break;

				default:
					break;
				}
				eventType = parser.next();
			}

		} catch (Exception e) {
			Logger.log("EXC---\n" + e.getMessage() + ", causa: " + e.getCause());
			throw new RuntimeException(e);
		}
		return out;
	}
}
