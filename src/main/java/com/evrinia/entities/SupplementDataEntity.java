package com.evrinia.entities;

import org.simpleframework.xml.Default;

/*
 * Empty base class for the different answers of one service
 * */
@Default
public abstract class SupplementDataEntity {

}
