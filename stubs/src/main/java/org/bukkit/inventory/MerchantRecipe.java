package org.bukkit.inventory;

/** Stand-in for Bukkit's MerchantRecipe: an offer of a result for a price, which a special price raises or lowers. */
public class MerchantRecipe {
    private final ItemStack result;
    private final ItemStack price;
    private int specialPrice;

    /** Stand-in host: an offer of the result for the price. */
    public MerchantRecipe(ItemStack result, ItemStack price) {
        this.result = result;
        this.price = price;
    }

    public int getSpecialPrice() { return specialPrice; }
    public void setSpecialPrice(int specialPrice) { this.specialPrice = specialPrice; }

    /** Stand-in host: the offer as the client shows it; the price stays within 1 and a full stack. */
    public String describe() {
        int amount = Math.max(1, Math.min(price.getMaxStackSize(), price.getAmount() + specialPrice));
        return new ItemStack(price.getType(), amount).describe() + " for " + result.describe();
    }
}
