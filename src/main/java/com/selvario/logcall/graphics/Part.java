/*
 * Holds one pie-chart slice: a value and a label, plus the angle and percent share that Camembert
 * stores in it from the total of all slices. With the value-only constructor, texte stays null
 * until setTexte is called.
 */
package com.selvario.logcall.graphics;

public class Part{

	private float degre;
	private float percent;
	private float valeur;
	private String texte;

	public String getTexte() {
		return this.texte;
	}

	public void setTexte(String texte) {
		this.texte = texte;
	}

	public Part(float value)
	{
		this.valeur = value;
	}
	
	public Part(float value,String texte)
	{
		this.valeur = value;
		this.texte = texte;

	}
	public float getDegre() {
		return degre;
	}

	public void setDegre(float degrees) {
		this.degre = degrees;
	}

	public float getPercent() {
		return percent;
	}

	public void setPercent(float percent) {
		this.percent = percent;
	}

	public float getValeur() {
		return valeur;
	}

	public void setValeur(float valeur) {
		this.valeur = valeur;
	}
}
