package org.bukkit.entity;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.MerchantInventory;
import org.bukkit.inventory.PlayerInventory;
import standin.Out;

/** Stand-in for Bukkit's HumanEntity: a game mode, an inventory, and the window it has open. */
public class HumanEntity extends LivingEntity implements InventoryHolder {
    private final PlayerInventory inventory = new PlayerInventory(this);
    private final InventoryView crafting = new InventoryView(new Inventory(this, InventoryType.CRAFTING, 5, "Crafting"), this, "Crafting");
    private InventoryView openView = crafting;
    private ItemStack cursor;
    protected GameMode gameMode = GameMode.SURVIVAL;

    @Override
    public PlayerInventory getInventory() { return inventory; }

    public GameMode getGameMode() { return gameMode; }
    public void setGameMode(GameMode mode) { this.gameMode = mode; }

    public ItemStack getItemOnCursor() { return cursor == null ? new ItemStack(Material.AIR) : cursor; }
    public void setItemOnCursor(ItemStack item) { this.cursor = item; }

    public InventoryView getOpenInventory() { return openView; }

    /** Opens the inventory as a window over the player's own, closing any other first; InventoryOpenEvent may refuse it. */
    public InventoryView openInventory(Inventory inventory) {
        closeInventory();
        InventoryView view = new InventoryView(inventory, this, inventory.getTitle());
        if (new InventoryOpenEvent(view).<InventoryOpenEvent>call().isCancelled()) {
            return null;
        }
        openView = view;
        inventory.getViewers().add(this);
        view.markChanged();
        return view;
    }

    /** Closes the open window, firing InventoryCloseEvent; with none open, nothing happens. */
    public void closeInventory() {
        if (openView == crafting) {
            return;
        }
        InventoryView view = openView;
        new InventoryCloseEvent(view).call();
        if (view.getTopInventory() instanceof MerchantInventory trade && trade.getMerchant() instanceof Villager villager) {
            villager.stopTrading();
        }
        view.getTopInventory().getViewers().remove(this);
        if (openView == view) {
            openView = crafting;
            Out.line(getName(), "inventory closed");
        }
    }

    /** Creative and spectator players take no damage but from the void or a kill. */
    @Override
    protected boolean canBeHurt(DamageCause cause) {
        return (gameMode != GameMode.CREATIVE && gameMode != GameMode.SPECTATOR) || cause == DamageCause.VOID || cause == DamageCause.KILL;
    }
}
