/*
 * Full detail of one order with a success flag and error text: addresses, dates, service and
 * status text, and pieces and weight in a single string. It also holds lists of charges, flights,
 * itinerary steps, notes and references built from the sibling go types. Every field is public,
 * mutable and may be null.
 */
package com.jaldavan.cnwmobile.datamodel.go;

import java.util.ArrayList;

public class OrderData {
    public ArrayList<ChargesData> Charges;
    public String Contents;
    public String CustomsReleaseRequired;
    public String DeliveryAddress;
    public String ErrorMessage;
    public ArrayList<FlightData> Flights;
    public Boolean IsSuccessful;
    public ArrayList<ItineraryData> Itinerary;
    public ArrayList<NotesData> Notes;
    public Boolean OnWatchList;
    public String OrderByName;
    public String OrderDate;
    public String OrderNumber;
    public String PickupAddress;
    public String PiecesWeight;
    public String Reference;
    public ArrayList<ReferencesData> References;
    public String ServiceName;
    public String ShipmentGUID;
    public String StatusDisplay;
    public String WorkflowID;
}
