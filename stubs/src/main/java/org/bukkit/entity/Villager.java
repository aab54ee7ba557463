package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Merchant;
import org.bukkit.inventory.MerchantRecipe;

/** Stand-in for Bukkit's Villager: a merchant that sells 6 bread for an emerald. */
public class Villager extends Creature implements Merchant {
    private final List<MerchantRecipe> recipes = new ArrayList<>(List.of(new MerchantRecipe(new ItemStack(Material.BREAD, 6), new ItemStack(Material.EMERALD))));

    @Override
    public List<MerchantRecipe> getRecipes() { return recipes; }

    /** Stand-in host: when trading ends the villager resets its special prices. */
    public void stopTrading() {
        recipes.forEach(recipe -> recipe.setSpecialPrice(0));
    }
}
