package org.bukkit.inventory;

import java.util.List;

/** Stand-in for Bukkit's Merchant: something that trades, with its offers. */
public interface Merchant {
    List<MerchantRecipe> getRecipes();
}
